package fi.solnotec.caruidemo;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * A car sound simulator.
 * This class implements engine start and stop sound as well as
 * idle and accelerating engine sounds.
 * In addition this class simulates wheels locked and wheels slipping sounds.
 */
@TargetApi(8)
public class CarSoundSimulator {

	private static final String TAG = "CarSoundSimulator";	

	private static final int MAX_MOTOR_SOUND_COUNT = 8;
	private Context context = null;
	private SoundPool soundPool = null;
	private int[] motorSoundID = new int[MAX_MOTOR_SOUND_COUNT];
	private float[] motorSoundVolumes = new float[MAX_MOTOR_SOUND_COUNT];
	private int ignitionSoundID = 0;
	private int wheelsLockedSoundID = 0;
	private int wheelsSlippingSoundID = 0;
	// Stream IDs returned by play(); volume, rate and stop calls take these, not the sample IDs.
	private int[] motorStreamID = new int[MAX_MOTOR_SOUND_COUNT];
	private int ignitionStreamID = 0;
	private int wheelsLockedStreamID = 0;
	private int wheelsSlippingStreamID = 0;
	private float wheelsLockedVolume, wheelsSlippingVolume;
	private boolean isMotorRunning = false;
	private boolean isPaused = false;
	private float rpm,throttlePos;
	private boolean fixedAudioMode;
	

	/**
	 * Class constructor.
	 * @param context Application context.
	 */	
	public CarSoundSimulator(Context context) {
		this.context = context;
	}

	/**
	 * Initialize sound simulator.
	 * This method initializes sound resources for playback.
	 */
	public void initSound() {
		// Calling this again releases the previous pool first, so only one pool is ever held.
		if (soundPool != null) {
			releaseSound();
		}

		// Eleven streams: eight motor loops, wheels locked, wheels slipping and ignition.
		soundPool = new SoundPool(11, AudioManager.STREAM_MUSIC, 0);

		// Add listener to determine when sound has been loaded completely
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// The wav file has been loaded now. Play it
				float right = 0f;
				float left = 0f;

				// Ignition loads last and is not played here; startMotor() plays it.
				if (sampleId == ignitionSoundID) {
					// Wait for motor sound(s) to be loaded successfully before starting
					// the ignition sound. In this way we avoid losing the ignition sound.
				} else if (sampleId == wheelsLockedSoundID) {
					// Preload wheel locked rolling sound
					wheelsLockedStreamID = soundPool.play(wheelsLockedSoundID, left, right, 2, -1, 0.5f);
				} else if (sampleId == wheelsSlippingSoundID) {
					// Preload wheels slipping sound
					wheelsSlippingStreamID = soundPool.play(wheelsSlippingSoundID, left, right, 2, -1, 0.5f);
				} else {
					// Pre-load motor sounds                   
					for (int i = 0; i < MAX_MOTOR_SOUND_COUNT; i++) {
						if (sampleId == motorSoundID[i]) {
							// Each motor sound plays at its own fixed rate
							float playbackRate = 0.5f + (0.1875f * i);

							motorSoundVolumes[i] = 0.0f;
							motorStreamID[i] = soundPool.play(motorSoundID[i], left, right, 3, -1, playbackRate);

							// Each load returns its own sample ID, so at most one slot matches.
							return;
						}
					}
				}

			}
		});

		// Load motor sounds
		for (int i = 0; i < MAX_MOTOR_SOUND_COUNT; i++) {
			// All eight slots load the same motor sample; they differ only in the playback rate
			// set on load.
			motorSoundID[i] = soundPool.load(context, R.raw.motor,1);
			motorSoundVolumes[i] = 0.0f;

		}

		wheelsLockedSoundID = soundPool.load(context, R.raw.wheellock,1);
		wheelsSlippingSoundID = soundPool.load(context, R.raw.wheelslip,1);


		// Load ignition sound last
		ignitionSoundID = soundPool.load(context, R.raw.ignition,1);
		
			
	}

	/**
	 * Release sound resources.
	 * Stops the sounds and releases the SoundPool object.
	 */
	public void releaseSound() {

		if (soundPool != null) {
			soundPool.stop(ignitionStreamID);
			// In fixed mode all eight motor slots are stopped; otherwise only slot 0 is used.
			if (fixedAudioMode) {
				for (int i = 0; i < MAX_MOTOR_SOUND_COUNT; i++) {
					soundPool.stop(motorStreamID[i]);
				}
			} else {
				soundPool.stop(motorStreamID[0]);
			}
			soundPool.stop(wheelsLockedStreamID);
			soundPool.stop(wheelsSlippingStreamID);
			soundPool.release();
			// After this, every method that checks soundPool for null does nothing until
			// initSound() runs again.
			soundPool = null;			
		}
	}
	
	/**
	 * Toggle fixed audio mode.
	 */
	public void setFixedAudioModeEnabled(boolean enabled)
	{
    	// The flag is set even before the pool exists. Turning the mode off leaves the volumes
    	// unchanged.
    	fixedAudioMode = enabled;
	   	
	   	// Mute all motor sounds when fixed audio mode is selected
	   	if (fixedAudioMode) {
	   		for (int i = 0; i < MAX_MOTOR_SOUND_COUNT; i++) {
	   			motorSoundVolumes[i] = 0.0f;
	   		}
	   		applyMotorSoundVolumes();
	   	}
	}

	/**
	 * Pause the sound engine.
	 * Use this method when the application is going into background.
	 */
	public void pauseSound() {
		if (fixedAudioMode) {
			for (int i = 0; i < MAX_MOTOR_SOUND_COUNT; i++) {
				motorSoundVolumes[i] = 0.0f;
			}
			applyMotorSoundVolumes();
		} else if (soundPool != null) {
			soundPool.setVolume(motorStreamID[0], 0, 0);
		}
		isPaused = true;
		// Mutes the wheel loops; resumeSound() restores their last volumes.
		playWheelsLockedSound(wheelsLockedVolume);
		playWheelsSlippingSound(wheelsSlippingVolume);
	}

	/**
	 * Resume the sound engine.
	 * This should be called after pauseSound() to restore application
	 * back in the foreground.
	 */
	public void resumeSound() {
		isPaused = false;
		playWheelsLockedSound(wheelsLockedVolume);
		playWheelsSlippingSound(wheelsSlippingVolume);
		// Replays the last stored rpm and throttle. This has no effect while the motor is stopped.
		playMotorSound(rpm,throttlePos);
	}

	/**
	 * Starts the car motor.
	 * This method is used to simulate the pressing of the car ignition
	 * key.
	 */
	public void startMotor() {
		isMotorRunning = true;
		// Idle defaults used until the first playMotorSound() call.
		rpm = 1000.0f;
		throttlePos = 0.1f;
		
		ignitionStreamID = soundPool.play(ignitionSoundID, 1.0f, 1.0f, 1, 0, 1.0f);
	}

	/**
	 * Stops the car engine.
	 * This method is used to stop all the sounds created by the car
	 * engine. 
	 */
	public void stopMotor() {
		
	   	
		if (fixedAudioMode) {
			for (int i = 0; i < MAX_MOTOR_SOUND_COUNT; i++) {
				motorSoundVolumes[i] = 0f;
			}
			applyMotorSoundVolumes();
		} else {
			soundPool.setVolume(motorStreamID[0], 0.0f, 0.0f);
		}
		isMotorRunning = false;
		
		soundPool.play(ignitionSoundID, 0.0f, 0.0f, 1, 0, 1.0f);
	}

	
	/**
	 * Controls the car engine sound.
	 * Determines the volume and the playback rate of the car engine sound.
	 * @param rpm Engine rpm.
	 * @param throttlePos Throttle position in the range 0.0-1.0
	 */
	public void playMotorSound(float rpm, float throttlePos) {
		
		// Stored even when nothing plays, so resumeSound() can apply the latest values.
		this.rpm = rpm;
		this.throttlePos = throttlePos;
		
		if (soundPool != null && isMotorRunning && !isPaused) {
			float lowRPM = 0.0f;
			float highRPM = 10000.0f;

			if (fixedAudioMode) {
				// The fixed audio mode adjusts the volumes of 8 different motor sounds to
				// match the current engine rpm.
				
				int currentMotorSoundId = (int)((rpm / 7000.0f) * 7.0f);
				if (currentMotorSoundId > 7) currentMotorSoundId = 7;
				
				if (motorSoundVolumes[currentMotorSoundId] < 1.0f) {
					// Fades in by 0.02 per call, so reaching full volume from silence takes 50
					// calls.
					motorSoundVolumes[currentMotorSoundId] += 0.02f;
					if (motorSoundVolumes[currentMotorSoundId] > 1.0f) {
						motorSoundVolumes[currentMotorSoundId] = 1.0f;
					}
				} else {
					motorSoundVolumes[currentMotorSoundId] = 1.0f;
				}
				
				// Other slots fade out only once the current slot is above 0.9. They lose 0.1 per
				// call, so 10 calls take them from full volume to zero.
				if (motorSoundVolumes[currentMotorSoundId] > 0.9f) {
					for (int i = 0; i < MAX_MOTOR_SOUND_COUNT; i++) {
						if (i != currentMotorSoundId) {
							if (motorSoundVolumes[i] > 0.0f) {
								motorSoundVolumes[i] -= 0.1f;
								if (motorSoundVolumes[i] < 0.0f) {
									motorSoundVolumes[i] = 0.0f;
								}	
							} else {
								motorSoundVolumes[i] = 0.0f;
							}
						}
					}
				}
				
				applyMotorSoundVolumes();

			} else {
				// Determine new playback rate based on the rpm
				float playbackRate = 0.5f + (1.5f / (highRPM - lowRPM)) * rpm;
				
				// Determine new volume based on the throttle position
				float volume = 0.5f + ((throttlePos/2));
				

				soundPool.setRate(motorStreamID[0], playbackRate);
				soundPool.setVolume(motorStreamID[0], volume, volume);
			}
		}			
	}

	/**
	 * Plays the wheels locked sound.
	 * The volume should provided as parameter.
	 * @param volume Amount of tire skidding in the range 0.0-1.0.
	 */
	public void playWheelsLockedSound(float volume) {
		wheelsLockedVolume = volume;
		if (soundPool != null) {
			// While paused the sound stays silent, whatever volume the caller passes.
			if (isPaused) {
				volume = 0;
			}
			soundPool.setVolume(wheelsLockedStreamID, volume, volume);
		}
	}

	/**
	 * Plays the wheels slipping sound.
	 * The volume should provided as parameter.
	 * @param volume Amount of wheel slipping in the range 0.0-1.0.
	 */
	public void playWheelsSlippingSound(float volume) {
		wheelsSlippingVolume = volume;
		if (soundPool != null) {
			if (isPaused) {
				volume = 0;
			}
			soundPool.setVolume(wheelsSlippingStreamID, volume, volume);
		}
	}
	
	/**
	 * Pushes all eight stored volumes to the pool. Does nothing after release.
	 */
	private void applyMotorSoundVolumes() {
		if (soundPool != null) {		
			for (int i = 0; i < MAX_MOTOR_SOUND_COUNT; i++) {
				soundPool.setVolume(motorStreamID[i], motorSoundVolumes[i], motorSoundVolumes[i]);
			}			
		}
	}
}
