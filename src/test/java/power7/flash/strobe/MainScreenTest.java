/*
 * Robolectric tests of the main strobe screen. Each test launches the screen the way a launcher
 * does and passes timing through the Strobelight preferences. Clicks, touches, menu picks and key
 * presses drive the screen. The outcome is read from the camera's flash mode, preview and release
 * state, from the wake lock, and from the activity's strobe fields. The strobe is timed outside
 * the main looper and posts its blinks to it, so blink tests sleep in real time and then run the
 * posted work by hand.
 */
package power7.flash.strobe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static power7.flash.strobe.StartTest.camera;
import static power7.flash.strobe.StartTest.launch;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	Power_Flash_Strobe start(int delay, int period) throws Exception {
		Power_Flash_Strobe a = (Power_Flash_Strobe) launch().get();
		// The preferences are written after launch, and the tests rely on the strobe reading them
		// when it is next switched on.
		a.getSharedPreferences("Strobelight", 0).edit().putInt("Delay", delay).putInt("Period", period).commit();
		return a;
	}

	static void click(Power_Flash_Strobe a, int id) {
		a.findViewById(id).performClick();
	}

	static String flash(Power_Flash_Strobe a) {
		return camera(a).getParameters().getFlashMode();
	}

	/** Waits past the timer's first delay for real, then runs one posted blink. */
	static void blink() throws Exception {
		// Flushes the work already queued, so the single task run afterwards is the blink the
		// timer posts.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(900);
		shadowOf(Looper.getMainLooper()).runOneTask();
	}

	@Test
	public void batteryBroadcastFillsBatteryLine() throws Exception {
		Power_Flash_Strobe a = start(100, 200);
		// The temperature extra is in tenths of a degree, so 315 is shown as 31C with the fraction
		// dropped.
		a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("temperature", 315));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Battery level: 57%    Temp: 31C", ((TextView) a.findViewById(R.id.batinfo)).getText().toString());
	}

	@Test
	public void strobeBlinksTheTorchUntilClickedAgain() throws Exception {
		// An on-time of 20 ms against a 2000 ms period leaves room to see the torch lit after
		// exactly one blink and off once the 20 ms pass.
		Power_Flash_Strobe a = start(20, 2000);
		click(a, R.id.toggleButtonLED);
		blink();
		assertEquals(1, a.nCounter);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash(a));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash(a));
		click(a, R.id.toggleButtonLED);
		// TimerTask.cancel() returns true for a repeating task that is still scheduled, so false
		// proves the second click already cancelled it.
		assertFalse(a.mTimerTask.cancel());
	}

	@Test
	public void strobeClampsPeriodAndOnTime() throws Exception {
		// The test expects period 10 to be raised to 50, and the on-time of 300, longer than that
		// period, to come down to 50 only once a blink runs.
		Power_Flash_Strobe a = start(300, 10);
		click(a, R.id.toggleButtonLED);
		assertEquals(50, a.Tperiod);
		blink();
		assertEquals(50, a.delay);
		click(a, R.id.toggleButtonLED);
	}

	@Test
	public void torchStopsStrobeAndLightsUntilSwitchedOff() throws Exception {
		Power_Flash_Strobe a = start(100, 200);
		click(a, R.id.toggleButtonLED);
		click(a, R.id.toggleButtonTorch);
		// Switching the torch on while strobing must stop the strobe and leave the camera
		// previewing in torch mode; the second click turns both off.
		assertFalse(a.mTimerTask.cancel());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash(a));
		assertTrue(shadowOf(camera(a)).isPreviewing());
		click(a, R.id.toggleButtonTorch);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash(a));
		assertFalse(shadowOf(camera(a)).isPreviewing());
	}

	@Test
	public void holdingTheButtonLightsTheTorch() throws Exception {
		Power_Flash_Strobe a = start(100, 200);
		click(a, R.id.toggleButtonLED);
		View b = a.findViewById(R.id.buttonTouch);
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state; pressing
		// down stops the strobe and lights the torch, and lifting turns it off.
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(a.mTimerTask.cancel());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash(a));
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash(a));
	}

	/** Checks the screen that was opened next, whether the main screen finished, and that the camera was released. */
	static void left(Power_Flash_Strobe a, Class<?> next, boolean finished) {
		// getNextStartedActivity consumes the recorded intent, so each check sees only the screen
		// opened by the action just before it.
		Intent i = shadowOf(a).getNextStartedActivity();
		// Names are compared null-safely, so leaving with no new screen, as Exit does, passes with
		// next set to null.
		assertEquals(next == null ? null : next.getName(), i == null ? null : i.getComponent().getClassName());
		assertEquals(finished, a.isFinishing());
		assertTrue(shadowOf(camera(a)).isReleased());
	}

	Power_Flash_Strobe choose(int item) throws Exception {
		Power_Flash_Strobe a = start(100, 200);
		click(a, R.id.toggleButtonLED);
		// Runs the options-menu item as a tap would; true means the screen handled it.
		assertTrue(a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0));
		assertFalse(a.mTimerTask.cancel());
		return a;
	}

	@Test
	public void menuOpensSetupOrAboutOrExits() throws Exception {
		// Setup keeps the main screen open, while About and Exit from the menu both finish it;
		// every choice stops the strobe and releases the camera.
		left(choose(R.id.menu_setup), Setup.class, false);
		left(choose(R.id.menu_about), About.class, true);
		left(choose(R.id.menu_exit), null, true);
	}

	static void press(Power_Flash_Strobe a, String word) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches ignoring case, and get(0) throws if no view in layout12
		// carries the word.
		a.findViewById(R.id.layout12).findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void buttonsOpenSetupOrAboutOrExit() throws Exception {
		Power_Flash_Strobe a = start(100, 200);
		press(a, "Setup");
		left(a, Setup.class, false);
		a = start(100, 200);
		press(a, "About");
		// Unlike the menu item, the About button is expected to open About without finishing the
		// main screen.
		left(a, About.class, false);
		a = start(100, 200);
		press(a, "Exit");
		left(a, null, true);
	}

	static void pressBack(Activity a) {
		// Key-down and key-up are both dispatched, as a real Back press delivers them.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backPauseResumeAndStopHandleLockStrobeAndCamera() throws Exception {
		Power_Flash_Strobe b = start(100, 2000);
		click(b, R.id.toggleButtonLED);
		Thread.sleep(900);
		pressBack(b);
		left(b, null, true);
		// Running the blink the timer posted before Back must not count once the screen has
		// finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, b.nCounter);
		ActivityController<?> c = launch();
		Power_Flash_Strobe a = (Power_Flash_Strobe) c.get();
		// The wake lock taken at launch is captured so its state can be followed across pause,
		// resume and teardown.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		click(a, R.id.toggleButtonLED);
		c.pause();
		assertFalse(lock.isHeld());
		c.resume();
		assertTrue(lock.isHeld());
		c.pause().stop().destroy();
		assertFalse(lock.isHeld());
		// After destroy, the strobe task must already be cancelled and the camera released.
		assertFalse(a.mTimerTask.cancel());
		assertTrue(shadowOf(camera(a)).isReleased());
	}
}
