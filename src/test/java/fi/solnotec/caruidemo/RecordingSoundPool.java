package fi.solnotec.caruidemo;

import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's SoundPool shadow, which also records the volumes and rates set and the release.
 * Sample ids count from 1 in load order: motor slots 1-8, wheels locked 9, wheels slipping 10,
 * ignition 11. Stream ids count from 1 in play order; volumes and rates are kept by the sample id
 * of the stream that they were set on.
 */
@Implements(SoundPool.class)
public class RecordingSoundPool extends ShadowSoundPool {

	final Map<Integer, Float> volumes = new HashMap<>();
	final Map<Integer, Float> rates = new HashMap<>();
	boolean released = false;
	private final Map<Integer, Integer> streamSamples = new HashMap<>();

	/** The pool that the cluster's sound simulator holds now, or null. */
	static RecordingSoundPool of(Cluster cluster) throws ReflectiveOperationException {
		Field field = CarSoundSimulator.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		SoundPool pool = (SoundPool) field.get(cluster.carSoundSimulator);
		return pool == null ? null : Shadow.extract(pool);
	}

	/** Completes the loading of every sound, as the audio system does, here the wheel sounds first. */
	void loadAll() {
		for (int sound : new int[] {R.raw.wheelslip, R.raw.wheellock, R.raw.motor, R.raw.ignition}) {
			notifyResourceLoaded(sound, true);
		}
	}

	@Implementation
	protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
		super._play(soundID, leftVolume, rightVolume, priority, loop, rate);
		streamSamples.put(streamSamples.size() + 1, soundID);
		return streamSamples.size();
	}

	@Implementation
	protected void setVolume(int streamID, float leftVolume, float rightVolume) {
		volumes.put(streamSamples.get(streamID), leftVolume);
	}

	@Implementation
	protected void setRate(int streamID, float rate) {
		rates.put(streamSamples.get(streamID), rate);
	}

	@Implementation
	protected void release() {
		released = true;
	}
}
