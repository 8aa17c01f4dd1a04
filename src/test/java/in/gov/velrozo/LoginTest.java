/*
 * Tests the login screen against the server that ServerBase starts for each test. It covers the
 * launcher's two links, a registered number shown and locked, and a login that saves the user and
 * opens the main screen. It also covers the refusals for a wrong password, empty fields and a
 * reply with no user in it. submit waits through finishBackground, so the checks after it see the
 * latest toast and the stored preferences.
 */
package in.gov.velrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerBase {

	@Test
	public void launcherOpensLoginWhoseLinksOpenRegisterAndLogin() throws Exception {
		Activity login = Launch.open();
		assertEquals(Login.class, login.getClass());

		// Each nextScreen call takes one started intent, so the two checks match the two clicks in
		// order.
		login.findViewById(R.id.textView3).performClick();
		assertEquals("RegisterActivity", nextScreen());
		login.findViewById(R.id.textView1).performClick();
		assertEquals("Login", nextScreen());
	}

	@Test
	public void registeredNumberIsFilledInAndLocked() {
		// Stored before setupActivity, so the values are in place when the form is created.
		prefs.edit().putBoolean("RegFlag", true).putString("MobNum", "9876543210").commit();
		EditText mobile = Robolectric.setupActivity(Login.class).findViewById(R.id.editText1);
		assertEquals("9876543210", mobile.getText().toString());
		assertFalse(mobile.isEnabled());
	}

	@Test
	public void loginWithIssuedPasswordSavesUserAndOpensMain() throws Exception {
		// The server issues an eight-digit password, and register returns it as the user would
		// receive it.
		String password = register("asha devi", "9876543210");
		// A leftover entry that a successful login is expected to remove, as checked below.
		prefs.edit().putString("password", "kept by an earlier version").commit();
		Login login = Robolectric.setupActivity(Login.class);
		submit(login, "9876543210", password);
		assertEquals("Login Successful.", ShadowToast.getTextOfLatestToast());
		assertEquals("asha devi", prefs.getString("Name", null));
		assertEquals("9876543210", prefs.getString("MobNum", null));
		assertEquals("asha@example.in", prefs.getString("EMail", null));
		assertFalse(prefs.contains("password"));
		assertEquals(password, Login.sPassword);
		assertEquals("MainActivity", nextScreen());
	}

	@Test
	public void wrongOrMissingPasswordIsRefused() throws Exception {
		register("asha devi", "9876543210");
		Login login = Robolectric.setupActivity(Login.class);
		// The server answers 403 to a password it never issued, and the test expects a toast and
		// Login opened again.
		submit(login, "9876543210", "wrong");
		assertEquals("Please submit valid password.", ShadowToast.getTextOfLatestToast());
		assertEquals("Login", nextScreen());

		// Each empty field gets its own toast. After the one Login intent taken above, none of
		// these opens a screen.
		submit(login, "9876543210", "");
		assertEquals("Please provide correct password.", ShadowToast.getTextOfLatestToast());
		submit(login, "", "secret");
		assertEquals("Please provide correct mobile number.", ShadowToast.getTextOfLatestToast());
		assertNull(nextScreen());
		assertFalse(prefs.contains("password"));
	}

	@Test
	public void answerWithoutTheUserLogsNobodyIn() throws Exception {
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", ex -> {
			// Status 200 with a two-byte body, the length of "{}", so the call succeeds but
			// carries no name or number.
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes());
			ex.close();
		});
		other.start();
		prefs.edit().putString("ServerUrl", "http://127.0.0.1:" + other.getAddress().getPort()).commit();
		submit(Robolectric.setupActivity(Login.class), "9876543210", "secret");
		// Stopped only after submit returns, because finishBackground has already waited for the
		// request.
		other.stop(0);
		assertEquals("Unable to login, Please try again.", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("MobNum"));
		assertNull(nextScreen());
	}

	private static void submit(Login login, String mobile, String password) throws Exception {
		type(login, R.id.editText1, mobile);
		type(login, R.id.editText2, password);
		login.findViewById(R.id.loginButton).performClick();
		// Runs the queued AsyncTask work and then the main looper, so toasts and preferences are
		// set before the caller checks them.
		finishBackground();
	}
}
