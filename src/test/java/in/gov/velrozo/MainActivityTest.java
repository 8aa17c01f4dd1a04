package in.gov.velrozo;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

public class MainActivityTest extends ServerBase {

	@Test
	public void showsNameInCapitalisedWordsAndPicturesOpenTheReports() {
		// Each word gets a capital first letter and lower case after it: "asha DEVI k" gives "Asha
		// Devi K".
		prefs.edit().putString("Name", "asha DEVI k").commit();
		// The banner's animation asks for frame after frame: let frames wait for the clock, as a device's do
		ShadowChoreographer.setPaused(true);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Asha Devi K", ((TextView) main.findViewById(R.id.textView3)).getText().toString());

		main.findViewById(R.id.imageView3).performClick();
		assertEquals("MissedChildActivity", nextScreen());
		main.findViewById(R.id.imageView4).performClick();
		assertEquals("SightedChildActivityNew", nextScreen());
	}
}
