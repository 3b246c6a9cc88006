/*
 * Starts the app the way a launcher does and checks the state right after launch: the main screen
 * shows an ad banner as the last child of its root layout, holds a wake lock and has the camera
 * open. The other tests reuse launch() and camera().
 */
package power7.flash.strobe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Starts the activity that the manifest's launcher entry names, as the launcher does. */
	static ActivityController<? extends Activity> launch() throws Exception {
		// The launcher intent names the activity class, so the test follows the manifest's
		// launcher entry rather than a fixed class.
		Intent i = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("power7.flash.strobe");
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
				.asSubclass(Activity.class), i).setup();
	}

	static Camera camera(Activity a) {
		// Reads the activity's private camera field by reflection.
		return ReflectionHelpers.getField(a, "camera");
	}

	@Test
	public void startShowsMainWithAdHoldsLockAndOpensCamera() throws Exception {
		Activity a = launch().get();
		assertTrue(a instanceof Power_Flash_Strobe);
		ViewGroup layout = a.findViewById(R.id.layout12);
		// layout12 must be the first child of the content frame, which is the layout set as the
		// content view.
		assertSame(layout, ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(shadowOf(camera(a)).isReleased());
	}
}
