/*
 * Robolectric tests of the Setup and About screens, reached through the main screen's buttons and
 * left with Back. open() builds the opened screen from the intent the main screen started. back()
 * returns the intent that restarts the main screen, so a test can build the next main screen from
 * it. Preferences saved by Setup persist within a test, where a later strobe and a later Setup
 * read them.
 */
package power7.flash.strobe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static power7.flash.strobe.MainScreenTest.click;
import static power7.flash.strobe.MainScreenTest.press;
import static power7.flash.strobe.MainScreenTest.pressBack;
import static power7.flash.strobe.StartTest.launch;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Presses a button of the main screen and starts the screen it opens. */
	static <T extends Activity> T open(String word, Class<T> screen) throws Exception {
		Power_Flash_Strobe main = (Power_Flash_Strobe) launch().get();
		press(main, word);
		// setup() carries the screen through create, start and resume, as a real start would.
		return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Sends the Back key, then checks that the screen finished and started the main screen. */
	static Intent back(Activity a) {
		pressBack(a);
		assertTrue(a.isFinishing());
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Power_Flash_Strobe.class.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void setupShowsSavesAndTheNextStrobeUsesTheTiming() throws Exception {
		Setup s = open("Setup", Setup.class);
		EditText delay = s.findViewById(R.id.txtdelay), period = s.findViewById(R.id.txtperiod);
		// A fresh launch shows 100 and 200.
		assertEquals("100", delay.getText().toString());
		assertEquals("200", period.getText().toString());
		delay.setText("30");
		period.setText("400");
		// Back saves the edits and the next strobe picks them up; stopTask ends the timer before
		// the fields are checked.
		Power_Flash_Strobe a = Robolectric.buildActivity(Power_Flash_Strobe.class, back(s)).setup().get();
		click(a, R.id.toggleButtonLED);
		a.stopTask();
		assertEquals(30, a.delay);
		assertEquals(400, a.Tperiod);
		Setup again = Robolectric.buildActivity(Setup.class).setup().get();
		((EditText) again.findViewById(R.id.txtdelay)).setText("");
		back(again);
		// An empty delay field leaves the stored 30 in place.
		assertEquals(30, again.preferences.getInt("Delay", 0));
	}

	@Test
	public void aboutToastsCapitalisedMakerAndModel() throws Exception {
		back(open("About", About.class));
		// Robolectric reports robolectric as both maker and model, and the toast capitalises only
		// the maker.
		assertEquals("Manufacturer and the model of your phone or tablet: Robolectric robolectric",
				ShadowToast.getTextOfLatestToast());
	}
}
