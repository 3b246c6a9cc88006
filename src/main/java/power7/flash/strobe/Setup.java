/*
 * Edits the strobe's on-time ("Delay") and period ("Period") in the "Strobelight" preferences
 * shared with the main screen, showing the saved values or the defaults 100 and 200. The values
 * are saved only on back, which then reopens the main screen in a new task.
 */
package power7.flash.strobe;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

public class Setup extends Activity {

	EditText edittxtdelay;
	EditText edittxtperiod;
	SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);

		preferences = this.getSharedPreferences("Strobelight", MODE_PRIVATE);
		int delay = preferences.getInt("Delay", 100);
		int period = preferences.getInt("Period", 200);

		edittxtdelay = findViewById(R.id.txtdelay);
		edittxtdelay.setText(String.valueOf(delay));

		edittxtperiod = findViewById(R.id.txtperiod);
		edittxtperiod.setText(String.valueOf(period));
	}

	@Override
	public void onBackPressed() {

		SharedPreferences.Editor editor = preferences.edit();
		String strdelay = edittxtdelay.getText().toString();
		// A field left empty or not a whole number keeps the value saved before.
		int delay = preferences.getInt("Delay", 100);
		try {
			// Any int is stored as typed; the strobe later limits Period to 50–20000 and Delay to
			// at most Period.
			delay = Integer.parseInt(strdelay);
		} catch (NumberFormatException e) { }
		String strperiod = edittxtperiod.getText().toString();
		int period = preferences.getInt("Period", 200);
		try {
			period = Integer.parseInt(strperiod);
		} catch (NumberFormatException e) { }

		editor.putInt("Delay", delay);
		editor.putInt("Period", period);
		// commit writes synchronously, so the main screen started below reads the new values.
		editor.commit(); // commit changes

		finish();
		Intent i = new Intent(getBaseContext(), Power_Flash_Strobe.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);

	}
}
