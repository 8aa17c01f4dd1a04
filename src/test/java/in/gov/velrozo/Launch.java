/*
 * Runs the app from its launcher entry under Robolectric and prints the opened activity's class
 * and every text view under its content view. Before opening, start launches a KhoyaPayaServer on
 * a free loopback port and stores its URL under ServerUrl in the app's preferences. open is shared
 * with LoginTest, and print walks the view tree depth first.
 */
package in.gov.velrozo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import khoyapaya.KhoyaPayaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: opens the manifest's launcher under Robolectric, against the stand-in server, and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		KhoyaPayaServer server = new KhoyaPayaServer(0);
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the URL is stored before open creates the activity.
		context.getSharedPreferences(Login.APPPREFS, Context.MODE_PRIVATE).edit().putString("ServerUrl", server.url()).commit();
		Activity screen = open();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content));
		server.stop();
	}

	// Opens the activity that the manifest names as the launcher, as the device's home screen does
	static Activity open() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// The intent for the manifest's MAIN/LAUNCHER activity; it is null when none is declared.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
	}

	private static void print(View view) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			// EditText and Button subclass TextView, so they print too. A set hint follows in
			// brackets: an empty field hinted Mobile prints its class name, then ": [Mobile]".
			System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText() + (text.getHint() != null ? "[" + text.getHint() + "]" : ""));
		}
	}
}
