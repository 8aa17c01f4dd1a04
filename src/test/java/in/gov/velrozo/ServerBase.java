package in.gov.velrozo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import khoyapaya.KhoyaPayaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Starts the stand-in server for each test and points the app at it, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerBase {

	KhoyaPayaServer server;
	SharedPreferences prefs;

	@Before
	public void startServer() throws Exception {
		// Each test gets its own server on a free port, with ServerUrl pointed at it. @After stops
		// it even when the test fails.
		server = new KhoyaPayaServer(0);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Login.APPPREFS, Context.MODE_PRIVATE);
		prefs.edit().putString("ServerUrl", server.url()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// A user registered with the service, as RegisterActivity leaves one; returns the password it issued
	String register(String name, String mobile) throws Exception {
		// Registers through the server's API directly, without RegisterActivity.
		HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/api/v1/users").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream os = connection.getOutputStream()) {
			os.write(("{\"name\":\"" + name + "\",\"mobileNumber\":\"" + mobile + "\",\"email\":\"asha@example.in\"}").getBytes());
		}
		// Reading the response code completes the request, so the password has been issued before
		// it is read. A number already registered keeps its first password.
		connection.getResponseCode();
		return server.password(mobile);
	}

	// A registered user logged in on this device, as Login leaves one
	void loggedIn(String name, String mobile) throws Exception {
		prefs.edit().putBoolean("RegFlag", true).putString("Name", name).putString("MobNum", mobile).commit();
		// The issued password is kept only in Login.sPassword; the report forms send what it
		// holds.
		Login.sPassword = register(name, mobile);
	}

	// The device's networks, WIFI and MOBILE, connected or not
	static void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, connected);
			// newInstance leaves the type name null. It is set here so getTypeName gives WIFI or
			// MOBILE.
			ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
			shadowOf(cm).setNetworkInfo(type, info);
		}
	}

	// Picks a real picture with the form's photo button, from the camera or the gallery
	static void takePhoto(Activity form, boolean camera) throws Exception {
		form.findViewById(R.id.button1).performClick();
		// The neutral button takes a camera shot; the positive one picks from the gallery.
		click(ShadowAlertDialog.getLatestAlertDialog(), camera ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE);
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		// The camera writes to the file its request names in EXTRA_OUTPUT and returns no data. The
		// gallery returns the picture's file URI.
		File picture = camera ? new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(RuntimeEnvironment.getApplication().getCacheDir(), "child.png");
		// A real 16 by 16 PNG, so decoding it gives a bitmap and the upload has bytes.
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(picture)));
	}

	// Picks a picture from a gallery whose media store entry gives no file path: only its content URI can be read
	static void pickWithNoFilePath(Activity form) throws Exception {
		form.findViewById(R.id.button1).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		Uri picture = Uri.parse("content://photos/child/7");
		// Every column reads as null, so the media store gives no file path and the app must open
		// the URI through the content resolver.
		shadowOf(form.getContentResolver()).setCursor(picture, new BaseCursor() {
			@Override public int getColumnIndexOrThrow(String column) { return 0; }
			@Override public boolean moveToFirst() { return true; }
			@Override public String getString(int column) { return null; }
		});
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(form.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
	}

	static void click(AlertDialog dialog, int button) {
		// Idling the main looper runs what the listener posted, such as a started activity or a
		// new dialog.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void select(Activity form, int spinner, int position) {
		((Spinner) form.findViewById(spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity form, int field, String text) {
		((EditText) form.findViewById(field)).setText(text);
	}

	// Waits for the background tasks started so far, then runs what they handed to the main thread
	static void finishBackground() throws Exception {
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this empty task finishes only
		// after every task queued before it. Tasks on another executor, or queued after it, are
		// not waited for. A request that hangs fails the test after 30 seconds with
		// TimeoutException.
		FutureTask<Void> last = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		last.get(30, TimeUnit.SECONDS);
		// Then onPostExecute and anything else handed to the main thread runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The next screen the app opened, through the application context as the activities do
	static String nextScreen() {
		// Each call takes one intent off the application's queue; null means none was started.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A short name ".Login" loses its leading dot and gives "Login".
		return next == null ? null : next.getComponent().getShortClassName().replaceFirst("^\\.", "");
	}
}
