/*
 * Drives the camera flash as a steady torch, a press-and-hold light or a timed strobe, and shows
 * the battery level and temperature. The strobe is a TimerTask on a shared Timer that posts each
 * blink to a main-thread Handler; the Handler turns the torch on and posts a delayed turn-off.
 * stopTask cancels the task and clears that Handler queue. Period and on-time come from the
 * "Strobelight" preferences that Setup writes. The camera is opened once in onCreate, and the
 * menu, button and back handlers stop the strobe and release it before leaving.
 */
package power7.flash.strobe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class Power_Flash_Strobe extends Activity {

	private AdView adView;
	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	/**
	 * Dim-screen wake lock that keeps the screen on while this activity is showing; it is taken in
	 * onResume and released in onPause, onStop and onDestroy.
	 */
	private PowerManager.WakeLock wl;

	final Handler handler = new Handler();
	Timer timer = new Timer();
	/**
	 * Current strobe task; it is null until the first doTimerTask call and is replaced on each
	 * call.
	 */
	TimerTask mTimerTask;
	/**
	 * Counts blinks run on the Handler; it is only incremented here.
	 */
	public int nCounter;
	/**
	 * Strobe period and flash-on time in milliseconds, loaded from preferences and clamped by
	 * doTimerTask.
	 */
	public int Tperiod;
	public int delay;
	private TextView contentTxt;

	private ToggleButton buttonLED;

	private ToggleButton buttonTorch;

	Button buttonTouch;

	private Camera camera;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);


		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		
		RelativeLayout layout = findViewById(R.id.layout12);
		layout.addView(adView);
		
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build(); 
			adView.loadAd(adRequest);

		
		PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Power Flash Strobe");

		contentTxt = findViewById(R.id.batinfo);
		registerReceiver(mBatInfoReceiver, new
		IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		// Opens the default camera once; every flash method below uses this instance.
		camera = Camera.open();

		buttonLED = findViewById(R.id.toggleButtonLED);
		buttonTorch = findViewById(R.id.toggleButtonTorch);

		buttonTouch = findViewById(R.id.buttonTouch);

		// Holding the button lights the flash and releasing it turns the flash off; any running
		// strobe is stopped first.
		buttonTouch.setOnTouchListener(new View.OnTouchListener()
		{

		public boolean onTouch(View v, MotionEvent motionevent)
		{
		switch(motionevent.getAction())

		{
		case MotionEvent.ACTION_DOWN:
			stopTask();
			LEDon();
			break;

		case MotionEvent.ACTION_UP:
			LEDoff();
			break;
		}
		// Returning false leaves the event unconsumed, so the button still handles its own pressed
		// state and clicks.
		return false;
		}
		});


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.layout.menu, menu);
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	    
	    boolean result = true;  	  
	    // Each item stops the strobe and releases the camera before leaving; About and Exit also
	    // finish this activity, and Setup does not.
	    switch(item.getItemId()){    	
		case R.id.menu_setup:
			 stopTask();
			 if(camera!=null) camera.release();
			 Intent startSetupActivity = new Intent(this,Setup.class);
			 startActivity(startSetupActivity);
			break;	
		case R.id.menu_about:
			 stopTask();
			 if(camera!=null) camera.release();
			 finish();
			 Intent startAboutActivity = new Intent(this,About.class);
			 startActivity(startAboutActivity);
			break;
		case R.id.menu_exit:
			stopTask();
			if(camera!=null) camera.release();
			finish();
            break;
		default:
			result = super.onOptionsItemSelected(item);
					
	    }			    	    
	    return result;	    
	}
	
	public void blinkLED(View v) {
		// Toggling on starts the strobe; toggling off cancels it and turns the flash off.
		if (buttonLED.isChecked()) { 
			doTimerTask(); 
		} else {
			stopTask(); 
			LEDoff();
		}
	}

	public void blinkTorch(View v) {
		// Stops any strobe first so that a queued blink does not switch the steady light off.
		if (buttonTorch.isChecked()) { 
			stopTask(); 
			LEDon(); 
		} else {
			LEDoff(); 
		}
	}
	

	public void doTimerTask(){
	      SharedPreferences preferences = this.getSharedPreferences("Strobelight",
	    	      MODE_PRIVATE);
	    	Tperiod = preferences.getInt("Period", 200);
	    	delay = preferences.getInt("Delay", 100);
	    	 
	    	// Runs on the Timer's thread, so each blink is posted to the Handler created on the
	    	// main thread, and the camera is only touched there.
	    	mTimerTask = new TimerTask() {
	            public void run() {
	                handler.post(new Runnable() {
	                    public void run() 
	                    {
	                    	nCounter++;
	                    	// Clamped again on every blink: the period to 50–20000 ms and the
	                    	// on-time to at most the period. With the defaults 200 and 100, the
	                    	// torch is on 100 ms and off 100 ms; with Period 30 and Delay 80, both
	                    	// become 50, so the light barely goes dark.
	                    	if (Tperiod < 50) Tperiod = 50;
	                    	if (Tperiod > 20000) Tperiod = 20000;
	                    	if (delay > Tperiod) delay = Tperiod;
	                     	// Shares one Parameters object with the delayed off runnable below,
	                     	// which changes its mode and applies it again.
	                     	final Camera.Parameters p = camera.getParameters();
	            			p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	            			camera.setParameters(p);
	            			// The torch is turned off by a later post after the flash-on time, so
	            			// the UI is not blocked while it is lit.
	            			handler.postDelayed(new Runnable() {
	            				public void run() {
	            			p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	            			camera.setParameters(p);
	            				}
	            			}, delay);
	                    }
	                });
	            }
	        };
	     
	        // the timer period needs the same bounds as the task
	        if (Tperiod < 50) Tperiod = 50;
	        if (Tperiod > 20000) Tperiod = 20000;
	        // The first blink comes after 500 ms, then one every Tperiod ms at a fixed delay.
	        timer.schedule(mTimerTask, 500, Tperiod);
		}
		
	/**
	 * Cancelling stops future runs, and blinks already posted to the handler are dropped.
	 */
	public void stopTask(){
		if(mTimerTask!=null){
			mTimerTask.cancel();
		 }
		handler.removeCallbacksAndMessages(null);
		 }
		 	
	public void LEDon(){
		Camera.Parameters p = camera.getParameters();
		p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(p);
		// startPreview and stopPreview go with the torch mode here; the strobe path changes only
		// the flash mode.
		camera.startPreview();
	}
	
	public void LEDoff(){
		Camera.Parameters p = camera.getParameters();
		p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(p);
		camera.stopPreview();
	}
	    
	/**
	 * Click handlers named from the layout that mirror the menu items; only Exit finishes this
	 * activity.
	 */
	public void Setup(View view) {
		stopTask();
		if(camera!=null) camera.release();
		Intent startSetupActivity = new Intent(this,Setup.class);
		startActivity(startSetupActivity);
	}
	
	public void About(View view) {
		stopTask();
		if(camera!=null) camera.release();
		Intent startAboutActivity = new Intent(this,About.class);
		startActivity(startAboutActivity);
	}
	
	public void Exit(View view) {
		stopTask();
		if(camera!=null) camera.release();
	    finish();
	}

	
	@Override
	public void onBackPressed()
	{
	 stopTask();
	 if(camera!=null) camera.release();
	 finish();
	}
	
	@Override
	protected void onStart()
	{
	super.onStart();
	}
	
	@Override
	protected void onResume()
	{
	super.onResume();
	if (adView != null){ adView.resume(); }
	// Takes the lock on start and again after onPause released it.
	wl.acquire();
	}
	
	
	@Override
	protected void onPause()
	{
	super.onPause();
	releaseWakeLock(); 
	if (adView != null){ adView.pause(); }
	}
	
	@Override
	protected void onStop()
	{
	super.onStop();
	releaseWakeLock();
	stopTask(); 
	// Leaving the screen releases the camera and finishes the activity, so the next visit goes
	// through onCreate and opens the camera again.
	if(camera!=null){
	camera.release();
    finish();
	}
	}
	
	@Override
	protected void onDestroy()
	{
	super.onDestroy();
	releaseWakeLock();
	stopTask(); 
	// Only here is the shared Timer itself cancelled; stopTask cancels just the current task.
	timer.cancel();
	// Pairs with the registerReceiver call in onCreate.
	unregisterReceiver(mBatInfoReceiver);
	if(camera!=null){
		camera.release();
	    if(adView!=null)adView.destroy();
	    finish();
	    }  
	}


	//obtain the battery info when available
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
          @Override
          public void onReceive(Context context, Intent intent) {
                // The level is shown as given, and the temperature is in tenths of a degree
                // Celsius, so 315 shows as 31C after integer division; a missing extra shows 0.
                int level = intent.getIntExtra("level", 0);
                String textbat = String.valueOf(level)+"%   ";
                int tempbat = intent.getIntExtra("temperature", 0);
                String tempbats = (String.valueOf(tempbat / 10))+"C";
                contentTxt.setText("Battery level: "+ textbat+ " Temp: "+ tempbats);
          }
        };

	private void releaseWakeLock(){
	// Checks isHeld so that the repeated calls from onPause, onStop and onDestroy release the lock
	// at most once.
	if(wl!=null && wl.isHeld()){
	 wl.release();
	 }
	}

}
