/*
 * Stand-in for the Kanzi engine's view (Rightware's Kanzi, which can't be had here): a plain view in
 * place of the engine's surface. Queued events run on the main thread.
 */
package com.rightware.kanzi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class KanziView extends View {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public KanziView(Context context) {
		super(context);
	}

	public void queueEvent(Runnable event) {
		handler.post(event);
	}
}
