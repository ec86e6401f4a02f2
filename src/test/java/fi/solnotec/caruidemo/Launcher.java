package fi.solnotec.caruidemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rightware.kanzi.KanziNativeLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * Starts the app on Robolectric as a launcher does: the manifest's launcher activity, with the
 * stand-ins of stubs/. Not a test; README's start command runs it. It completes the sound loads as
 * the audio system would, lets the app run for a second and closes it, telling what it sees.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> app = Robolectric.buildActivity(type, launch).setup();
		System.out.println("Started " + type.getName());

		RecordingSoundPool pool = RecordingSoundPool.of((Cluster) app.get());
		System.out.println("Engine initialized: sound pool " + (pool == null ? "missing" : "made"));
		pool.loadAll();
		System.out.println("Motor loops started: " + pool.getResourcePlaybacks(R.raw.motor).size());

		for (int i = 0; i < 100; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Sensor data in the engine: " + Arrays.toString(KanziNativeLibrary.getSensorData()));

		app.pause().stop().destroy();
		System.out.println("Closed; sound pool released: " + pool.released);
	}
}
