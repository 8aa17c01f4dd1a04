package in.gov.velrozo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import khoyapaya.KhoyaPayaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in server for each test and points the app at it, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerBase {

	KhoyaPayaServer server;
	SharedPreferences prefs;

	@Before
	public void startServer() throws Exception {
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
		HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/api/v1/users").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream os = connection.getOutputStream()) {
			os.write(("{\"name\":\"" + name + "\",\"mobileNumber\":\"" + mobile + "\",\"email\":\"asha@example.in\"}").getBytes());
		}
		connection.getResponseCode();
		return server.password(mobile);
	}

	// A registered user logged in on this device, as Login leaves one
	void loggedIn(String name, String mobile) throws Exception {
		prefs.edit().putBoolean("RegFlag", true).putString("Name", name).putString("MobNum", mobile)
				.putString("password", register(name, mobile)).commit();
	}

	// Waits for the background tasks started so far, then runs what they handed to the main thread
	static void finishBackground() throws Exception {
		FutureTask<Void> last = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		last.get(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The screen the app opened last, through the application context as the activities do
	static String nextScreen() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getShortClassName().replaceFirst("^\\.", "");
	}
}
