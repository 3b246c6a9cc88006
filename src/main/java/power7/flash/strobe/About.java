/*
 * Shows the about layout and a long toast with the device's manufacturer, its first letter made
 * upper case, and its model; pressing back closes it and opens the main strobe screen in a new
 * task.
 */
package power7.flash.strobe;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public class About extends Activity {
	public String manufacturerName = "X";

@Override
public void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);
setContentView(R.layout.about);
String manufacturer = Build.MANUFACTURER;
String model = Build.MODEL;
// Only the first character is changed, so "abc" becomes "Abc" and the rest keeps its case.
if(Character.isUpperCase(manufacturer.charAt(0)))
{
manufacturerName = manufacturer;
} else
{
String rest = manufacturer.substring(1); //The rest
manufacturerName = Character.toUpperCase(manufacturer.charAt(0)) + rest;
}
Toast.makeText(getApplicationContext(), "Manufacturer and the model of your phone or tablet: " + manufacturerName +" "+model, Toast.LENGTH_LONG).show();
}
@Override
public void onBackPressed()
{
finish();
Intent i = new Intent(getBaseContext(),Power_Flash_Strobe.class);
i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
startActivity(i);
}
}
