/*
 * Stand-in for the Kanzi engine's activity (Rightware's Kanzi, which can't be had here). It shows a
 * plain view in place of the engine's surface and, as the native engine does once it has started,
 * calls the activity's public notifyKanziInitializationDone() by name.
 */
package com.rightware.kanzi;

import android.app.Activity;
import android.os.Bundle;

public class KanziActivity extends Activity {

	private KanziView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = new KanziView(this);
		setContentView(view);

		// Queued, so it runs after the subclass's onCreate has finished.
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					KanziActivity.this.getClass().getMethod("notifyKanziInitializationDone").invoke(KanziActivity.this);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	public KanziView getView() {
		return view;
	}
}
