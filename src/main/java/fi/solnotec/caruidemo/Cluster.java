package fi.solnotec.caruidemo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Debug;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.WindowManager;

import com.rightware.kanzi.KanziActivity;
import com.rightware.kanzi.KanziNativeLibrary;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(10)
public class Cluster 
    extends KanziActivity 
    implements SensorEventListener
    {

	private static final String TAG = "Cluster";

	private Display display;
	private WindowManager windowManager;
	private SensorManager sensorManager;
	private boolean isKanziInitialized = false;
	
	private static final float UPDATE_SENSOR_DATA_FREQUENCY  	= 100;//Hz
	/**
	 * 100 Hz gives a 10 ms timer period.
	 */
	private static final long  UPDATE_SENSOR_DATA_TIMER_PERIOD  = (long) (1000.0f / UPDATE_SENSOR_DATA_FREQUENCY);
	private Sensor accelerometer;
	private float  accelerometerX = 0.0f;
	private float  accelerometerY = 0.0f;
	private float  accelerometerZ = 0.0f;
	private Sensor gravity;
	private float  gravityX = 0.0f;
	private float  gravityY = 0.0f;
	private float  gravityZ = 0.0f;
	private Sensor gyroscope;
	/**
	 * Gyroscope and magnetic field values start from these values and are sent as they are until
	 * the first event arrives.
	 */
	private float  gyroscopeX = -999.9f;
	private float  gyroscopeY = -999.9f;
	private float  gyroscopeZ = -999.9f;
	private Sensor magneticField;
	private float  magneticFieldX = 1.0f;
	private float  magneticFieldY = 0.0f;
	private float  magneticFieldZ = 0.0f;

	private Timer timer;	
	
    private static final boolean USE_DEBUG_TRACE = true;

	// Car sound simulator object used to manage car sound effects.
	CarSoundSimulator carSoundSimulator = null;

	static {
        try {
           // A load failure is only printed. The native methods below then fail when called.
           System.loadLibrary("imu");
        } catch (UnsatisfiedLinkError e) {
           System.err.println("Native code library failed to load.\n" + e);   
        }
	}
	
	
    @Override
    protected void onCreate(Bundle icicle) {
    	super.onCreate(icicle);
		
		if (USE_DEBUG_TRACE) {
			Debug.startMethodTracing();
		}

    	logSystemInformation();

        // Sensor setup
        windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor() returns null on devices without that sensor. Those fields then keep
        // their initial values.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        magneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        
        // Setup car sound simulator
        carSoundSimulator = new CarSoundSimulator(getApplicationContext());
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		carSoundSimulator.releaseSound();
		
		if (USE_DEBUG_TRACE) {
			Debug.stopMethodTracing();
		}
	}

	@Override
	protected void onPause() {
		// A cancelled Timer cannot be rescheduled, so it is dropped here and a new one is created
		// on resume.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		// Stops sensor events while paused; onResume() registers the listeners again.
		sensorManager.unregisterListener(this);
		carSoundSimulator.pauseSound();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Before Kanzi initialization notifyKanziInitializationDone() does this setup. Afterwards
		// the preference is read again here, so a change made in the settings screen takes effect
		// on return.
		if (isKanziInitialized) {
			carSoundSimulator.setFixedAudioModeEnabled(AutomotivePreferences.getFixedAudioModeEnabled(getApplicationContext()));
			
			// The null check keeps onResume() and notifyKanziInitializationDone() from scheduling
			// two timers.
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new UpdateSensorReadingsTask(), 0, UPDATE_SENSOR_DATA_TIMER_PERIOD);
			}
		}
		

		// Start listening to accelerometer, gravity, gyroscope and
		//  magnetic field sensor changes
        sensorManager.registerListener(this, 
        		accelerometer, 
        		SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(this, 
        		gravity, 
        		SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(this, 
        		gyroscope, 
        		SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(this, 
        		magneticField, 
        		SensorManager.SENSOR_DELAY_FASTEST);

        carSoundSimulator.resumeSound();
	}

	/**
	 * Creates the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainview, menu);
        
        // Attach the preferences activity to the settings menu item
        Intent prefsIntent = new Intent(getApplicationContext(), AutomotivePreferencesActivity.class);
        // The settings item carries its intent; onOptionsItemSelected() launches it via
        // item.getIntent().
        MenuItem preferences = menu.findItem(R.id.settings_menuitem);
        preferences.setIntent(prefsIntent);

		return true;
	}

	
	/**
	 * Handles the selection made in the menu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = true;
		
		switch ( item.getItemId() )
		{
		    // Toggle HUD display.
			case R.id.hud_menuitem:
				KanziNativeLibrary.toggleHUD();
				break;

			// Open the preferences dialog
			case R.id.settings_menuitem:
				startActivity(item.getIntent());
				break;

			// Handle command for adding fuel to car tank
			case R.id.addfuel_menuitem:
			    handleAddFuelCommand();
				break;

		    default:
		        // The item selection was not handled
		        handled = super.onOptionsItemSelected(item);
		        break;
		}		
		
		return handled;
	}


	/**
	 * Passes the sensor values into the Kanzi world at fixed intervals.
	 */
	private void updateSensorData() {
		
		// Runs on the timer thread. The fields are read when the queued runnable runs, not when it
		// is queued.
		Runnable updateKanziSensorDataRunnable = new Runnable() {
			@Override
			public void run() {
				updateSensorData(
						gravityX,
						gravityY,
						gravityZ,
						accelerometerX,
						accelerometerY,
						accelerometerZ,
						gyroscopeX,
						gyroscopeY,
						gyroscopeZ,
						magneticFieldX,
						magneticFieldY,
						magneticFieldZ);
			}
		}; 
		
		// Queues the native call on the view's event queue so it does not run on the timer thread.
		getView().queueEvent(updateKanziSensorDataRunnable);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Not implemented
	}
	
	
	/**
	 * Sensor event listener implementation.
	 * Remaps the sensor values to the current display rotation and stores
	 * the latest reading of the accelerometer, gravity, gyroscope or
	 * magnetic field sensor.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
	      float x = 0.0f;
	      float y = 0.0f;
	      // z is never remapped. ROTATION_180 negates the mapping of ROTATION_0, and ROTATION_270
	      // that of ROTATION_90. Any other rotation value leaves x and y at 0.
	      float z = event.values[2];
	      switch (display.getRotation()) 
	      {
	          case Surface.ROTATION_0:
	            x = event.values[1];
	            y = -event.values[0];
	            break;
	          case Surface.ROTATION_90:
	            x = event.values[0];
	            y = event.values[1];
	            break;
	          case Surface.ROTATION_180:
	            x = -event.values[1];
	            y = event.values[0];
	            break;
	          case Surface.ROTATION_270:
	            x = -event.values[0];
	            y = -event.values[1];
	            break;
	      }

    	  // Events from other sensor types are remapped but then dropped.
    	  switch (event.sensor.getType()) {
              case Sensor.TYPE_ACCELEROMETER: 
            	  accelerometerX = x;
            	  accelerometerY = y;
            	  accelerometerZ = z;
            	  break;
              case Sensor.TYPE_GRAVITY: 
            	  gravityX = x;
            	  gravityY = y;
            	  gravityZ = z;
            	  break;
              case Sensor.TYPE_GYROSCOPE: 
            	  gyroscopeX = x;
            	  gyroscopeY = y;
            	  gyroscopeZ = z;
            	  break;
              case Sensor.TYPE_MAGNETIC_FIELD: 
            	  magneticFieldX = x;
            	  magneticFieldY = y;
            	  magneticFieldZ = z;
            	  break;
    	  }
	}

	
    /** 
     * File-scope inner class. 
     * A TimerTask descendant for updating the sensor reading periodically to the native side.
     */
    class UpdateSensorReadingsTask extends TimerTask 
    {
   	 public UpdateSensorReadingsTask() {
   	 }
   	 
    	@Override
    	public void run() 
        {
    		updateSensorData();
        }
    }

	
    /**
     * Called by native code when Kanzi initialization has completed.
     */
	public void notifyKanziInitializationDone() {
	    // The pool must exist first: setFixedAudioModeEnabled() applies volumes only when
	    // soundPool is not null.
	    carSoundSimulator.initSound();

		// Setup fixedAudioMode on/off setting
		carSoundSimulator.setFixedAudioModeEnabled(AutomotivePreferences.getFixedAudioModeEnabled(getApplicationContext()));
		
		
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new UpdateSensorReadingsTask(), 0, UPDATE_SENSOR_DATA_TIMER_PERIOD);
		}
		// Set last, so onResume() starts no timer of its own before this setup has finished.
		isKanziInitialized = true;		
	}
	
	/**
	 * Plays car motor sound.
	 * @param motorState the motor sound to be played 0=start, 1=run, 2=stop
	 * @param rpm  engine current rpm
	 * @param throttlePos  current throttle position
	 */
	public void playMotorSound(int motorState, float rpm, float throttlePos) {
		// States other than 0, 1 and 2 are ignored.
		switch (motorState) {
			case 0:
				carSoundSimulator.startMotor();
				break;
			case 1:
				carSoundSimulator.playMotorSound(rpm, throttlePos);
				break;
			case 2:
				carSoundSimulator.stopMotor();
				break;
		}
	}

	/**
	 * Plays car wheels locked sound.
	 * @param volume sound volume
	 */
	public void playWheelsLockedSound(float volume) {
		carSoundSimulator.playWheelsLockedSound(volume);
	}

	/**
	 * Plays car wheels slipping sound.
	 * @param volume sound volume
	 */
	public void playWheelsSlippingSound(float volume) {
		carSoundSimulator.playWheelsSlippingSound(volume);
	}


	/**
	 * Updates the sensor data to Kanzi.
	 */
    private native void updateSensorData(
    		float gravityX, float gravityY, float gravityZ, 
    		float accelerationX, float accelerationY, float accelerationZ,
    		float gyroX, float gyroY, float gyroZ,
    		float compassX, float compassY, float compassZ);

    /**
     * Handles the "Add Fuel" command from menu.
     */
    private native void handleAddFuelCommand();
	
	/**
	 * Placeholder for logging system information; currently does nothing.
	 */
	private void logSystemInformation() {
	}
}
