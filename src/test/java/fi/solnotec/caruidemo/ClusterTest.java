/*
 * Drives the Cluster activity under Robolectric and checks what reaches the engine's native
 * interface and the sound pool. Each test starts with an accelerometer registered, the activity
 * resumed and every sound marked loaded. Sensor values are read back from KanziNativeLibrary after
 * the timer has run, and sound effects from what RecordingSoundPool records by sample id.
 */
package fi.solnotec.caruidemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.Surface;

import com.rightware.kanzi.KanziNativeLibrary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClusterTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private ShadowSensorManager sensors;
	private Sensor accelerometer;
	private ActivityController<Cluster> controller;
	private Cluster cluster;
	private RecordingSoundPool pool;

	@Before
	public void start() throws Exception {
		sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Added before the activity is built, so the cluster finds an accelerometer when it
		// registers its listener.
		sensors.addSensor(accelerometer);
		controller = Robolectric.buildActivity(Cluster.class).setup();
		cluster = controller.get();
		pool = RecordingSoundPool.of(cluster);
		pool.loadAll();
	}

	@After
	public void close() {
		// The null check covers a failed setup; isDestroyed skips tests that already destroyed the
		// activity, so it is not destroyed twice.
		if (cluster != null && !cluster.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/** Lets the sensor timer tick and runs what it queued for the engine. */
	private float[] engineSensorData() throws InterruptedException {
		// The sleep lets the sensor timer fire in real time and post to the main looper; idle then
		// runs what it posted, which hands the values to the engine.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		return KanziNativeLibrary.getSensorData();
	}

	private void sendAccelerometer(float x, float y, float z) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {x, y, z}).build());
	}

	private void choose(int itemId) {
		// A new menu per call, filled by the cluster's own onCreateOptionsMenu, so findItem finds
		// the cluster's item for that id.
		Menu menu = new RoboMenu(cluster);
		cluster.onCreateOptionsMenu(menu);
		cluster.onOptionsItemSelected(menu.findItem(itemId));
	}

	@Test
	public void startLoadsSoundsAndStartsLoopsSilentAndRunsSensorTimer() throws Exception {
		List<Playback> motor = pool.getResourcePlaybacks(R.raw.motor);
		// Eight looping, silent motor samples with rates stepping by 0.1875: slot 0 plays at 0.5,
		// slot 7 at 0.5 + 7 × 0.1875 = 1.8125.
		assertEquals(8, motor.size());
		for (int i = 0; i < 8; i++) {
			assertEquals(0f, motor.get(i).leftVolume, 0f);
			assertEquals(-1, motor.get(i).loop);
			assertEquals(0.5f + 0.1875f * i, motor.get(i).rate, 1e-6f);
		}
		assertEquals(0f, pool.getResourcePlaybacks(R.raw.wheellock).get(0).leftVolume, 0f);
		assertEquals(0f, pool.getResourcePlaybacks(R.raw.wheelslip).get(0).leftVolume, 0f);
		assertFalse(pool.wasResourcePlayed(R.raw.ignition));
		assertEquals(12, engineSensorData().length);
	}

	@Test
	public void accelerometerReachesEngineRemappedWhileGyroscopeAndCompassKeepInitialValues() throws Exception {
		sendAccelerometer(1f, 2f, 3f);
		// Indices 3-5 hold the accelerometer remapped, with x taking y and y taking negated x, so
		// (1, 2, 3) becomes (2, -1, 3); the six after keep their initial values because no other
		// sensor sends events.
		assertArrayEquals(new float[] {2f, -1f, 3f, -999.9f, -999.9f, -999.9f, 1f, 0f, 0f},
				Arrays.copyOfRange(engineSensorData(), 3, 12), 0f);
	}

	@Test
	public void upsideDownDisplayReversesXAndY() throws Exception {
		sendAccelerometer(1f, 2f, 3f);
		float[] upright = engineSensorData();
		// At 180 degrees the upright (2, -1, 3) is expected as (-2, 1, 3).
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
		sendAccelerometer(1f, 2f, 3f);
		float[] upsideDown = engineSensorData();
		assertEquals(-upright[3], upsideDown[3], 0f);
		assertEquals(-upright[4], upsideDown[4], 0f);
		assertEquals(upright[5], upsideDown[5], 0f);
	}

	@Test
	public void hudMenuItemTogglesEngineHud() {
		// Compared with the value read before, since the engine state is static and may carry over
		// from other tests.
		boolean shown = KanziNativeLibrary.isHUDShown();
		choose(R.id.hud_menuitem);
		assertEquals(!shown, KanziNativeLibrary.isHUDShown());
	}

	@Test
	public void addFuelMenuItemReachesEngine() {
		int count = KanziNativeLibrary.getAddFuelCommandCount();
		choose(R.id.addfuel_menuitem);
		assertEquals(count + 1, KanziNativeLibrary.getAddFuelCommandCount());
	}

	@Test
	public void settingsCheckboxStoresFixedAudioModeThatClusterAppliesOnResume() {
		choose(R.id.settings_menuitem);
		Intent started = shadowOf(cluster).getNextStartedActivity();
		assertEquals(AutomotivePreferencesActivity.class.getName(), started.getComponent().getClassName());
		PreferenceActivity settings = Robolectric.buildActivity(AutomotivePreferencesActivity.class, started)
				.setup().get();
		// Clicks the first preference in the list, which the test expects to be the fixed audio
		// mode checkbox.
		settings.getListView().performItemClick(null, 0, 0);
		assertTrue(AutomotivePreferences.getFixedAudioModeEnabled(context));

		// The new mode is expected to take effect only after this pause and resume.
		controller.pause().resume();
		cluster.playMotorSound(0, 0f, 0f);
		cluster.playMotorSound(1, 3000f, 0.5f);
		// Fixed audio mode fades in slot 3 for 3000 rpm instead of setting slot 0's rate.
		assertEquals(0.02f, pool.volumes.get(4), 1e-6f);
		assertNull(pool.rates.get(1));
	}

	@Test
	public void preferencesRoundTripAndMissingKeyReadsFalse() {
		assertFalse(AutomotivePreferences.getFixedAudioModeEnabled(context));
		AutomotivePreferences.setFixedAudioModeEnabled(context, true);
		assertTrue(AutomotivePreferences.getFixedAudioModeEnabled(context));
		AutomotivePreferences.setFixedAudioModeEnabled(context, false);
		assertFalse(AutomotivePreferences.getFixedAudioModeEnabled(context));
	}

	@Test
	public void motorStartsRunsFromRpmAndThrottleAndStops() {
		// First argument 0 starts the motor, playing the ignition at full volume.
		cluster.playMotorSound(0, 0f, 0f);
		assertEquals(1f, pool.getResourcePlaybacks(R.raw.ignition).get(0).leftVolume, 0f);
		// Running at 5000 rpm and throttle 0.6 sets slot 0 (sample 1) to rate 1.25 and volume 0.8.
		cluster.playMotorSound(1, 5000f, 0.6f);
		assertEquals(1.25f, pool.rates.get(1), 1e-6f);
		assertEquals(0.8f, pool.volumes.get(1), 1e-6f);
		// Call 3 at 9000 rpm leaves that rate unchanged.
		cluster.playMotorSound(3, 9000f, 1f);
		assertEquals(1.25f, pool.rates.get(1), 1e-6f);
		// 2 stops the motor and silences slot 0; the running call after it changes nothing until
		// the motor is started again.
		cluster.playMotorSound(2, 0f, 0f);
		assertEquals(0f, pool.volumes.get(1), 0f);
		cluster.playMotorSound(1, 5000f, 0.6f);
		assertEquals(0f, pool.volumes.get(1), 0f);
	}

	@Test
	public void fixedAudioModeFadesInRpmSlotAndFadesOutTheOthers() {
		AutomotivePreferences.setFixedAudioModeEnabled(context, true);
		controller.pause().resume();
		cluster.playMotorSound(0, 0f, 0f);
		// If each call adds 0.02, as the settings test shows, 50 calls bring slot 3 to 1; the
		// other 50 show the volume stays at 1.
		for (int i = 0; i < 100; i++) {
			cluster.playMotorSound(1, 3000f, 0.5f);
		}
		assertEquals(1f, pool.volumes.get(4), 0f);
		for (int i = 0; i < 100; i++) {
			// At 9000 rpm slot 7 (sample 8) fades in and slot 3 fades out to exactly 0.
			cluster.playMotorSound(1, 9000f, 0.5f);
		}
		// Above 7000 rpm the last slot plays.
		assertEquals(1f, pool.volumes.get(8), 0f);
		assertEquals(0f, pool.volumes.get(4), 0f);
	}

	@Test
	public void wheelSoundsFollowVolumeAndStaySilentWhilePaused() {
		cluster.playWheelsLockedSound(0.7f);
		cluster.playWheelsSlippingSound(0.4f);
		assertEquals(0.7f, pool.volumes.get(9), 0f);
		assertEquals(0.4f, pool.volumes.get(10), 0f);
		// Pause silences both; a volume set while paused stays silent but is applied on resume,
		// and the untouched 0.4 comes back too.
		controller.pause();
		assertEquals(0f, pool.volumes.get(9), 0f);
		assertEquals(0f, pool.volumes.get(10), 0f);
		cluster.playWheelsLockedSound(0.6f);
		assertEquals(0f, pool.volumes.get(9), 0f);
		controller.resume();
		assertEquals(0.6f, pool.volumes.get(9), 0f);
		assertEquals(0.4f, pool.volumes.get(10), 0f);
	}

	@Test
	public void pauseStopsTimerSensorsAndMotorAndResumeRestoresThem() throws Exception {
		cluster.playMotorSound(0, 0f, 0f);
		cluster.playMotorSound(1, 5000f, 0.6f);
		controller.pause();
		// Pause unregisters the sensor listener and silences the motor.
		assertFalse(sensors.hasListener(cluster));
		assertEquals(0f, pool.volumes.get(1), 0f);
		// After running what was queued and waiting, the looper stays idle, so the timer posts
		// nothing while paused.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

		controller.resume();
		// Resume registers the accelerometer again and restores the 0.8 motor volume; within the
		// wait the timer posts work again.
		assertTrue(sensors.hasListener(cluster, accelerometer));
		assertEquals(0.8f, pool.volumes.get(1), 1e-6f);
		Thread.sleep(50);
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());

		// Pausing before the engine has reported its initialization, so before the pool exists.
		controller.pause().stop().destroy();
		// Must not throw, though this activity's sound pool does not exist yet.
		Robolectric.buildActivity(Cluster.class).create().start().resume().pause();
	}

	@Test
	public void closeReleasesSoundPoolAndLaterSoundCallsDoNothing() throws Exception {
		// Destroying releases the pool and clears the simulator's reference, so of() returns null.
		controller.pause().stop().destroy();
		assertTrue(pool.released);
		assertNull(RecordingSoundPool.of(cluster));
		// The old shadow's records are cleared, so any entry after this would come from calls made
		// after destroy.
		pool.volumes.clear();
		cluster.playWheelsLockedSound(0.7f);
		cluster.playMotorSound(1, 5000f, 0.6f);
		assertNull(pool.volumes.get(9));
		assertNull(pool.rates.get(1));
	}
}
