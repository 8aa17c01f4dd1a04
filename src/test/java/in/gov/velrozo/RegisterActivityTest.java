/*
 * Tests the registration form against the local server. A valid form is stored on the server with
 * its stateId and pinCode, RegFlag, Name and MobNum are saved, and Login opens. Registering the
 * same number again gets 409, the already-registered toast, and Login opened again. Each invalid
 * field gets its own toast, and an unreachable server stores nothing. submit creates a new
 * RegisterActivity on every call, so only the preferences and the server's users persist between
 * calls.
 */
package in.gov.velrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends ServerBase {

	@Test
	public void validFormIsRegisteredOnceAndOpensLogin() throws Exception {
		// Spinner position 14 is sent as stateId "14".
		submit("Asha Devi", "9876543210", "12 MG Road", 14, "400001");
		assertEquals("14", server.user("9876543210").getString("stateId"));
		assertEquals("400001", server.user("9876543210").getString("pinCode"));
		assertTrue(prefs.getBoolean("RegFlag", false));
		assertEquals("Asha Devi", prefs.getString("Name", null));
		assertEquals("9876543210", prefs.getString("MobNum", null));
		assertEquals("Login", nextScreen());

		// The number is already stored, so the server answers 409 Conflict.
		submit("Asha Devi", "9876543210", "12 MG Road", 14, "400001");
		assertEquals("User already registered, please login.", ShadowToast.getTextOfLatestToast());
		assertEquals("Login", nextScreen());
	}

	@Test
	public void eachInvalidFieldGivesItsToastAndSendsNothing() throws Exception {
		// "Asha" has four characters, one below the five-character minimum.
		submit("Asha", "9876543210", "12 MG Road", 14, "400001");
		assertEquals("Please enter a valid name of atleast 5 character.", ShadowToast.getTextOfLatestToast());
		submit("Asha Devi", "987654321", "12 MG Road", 14, "400001");
		assertEquals("Please enter a valid Mobile Number of 10 digits.", ShadowToast.getTextOfLatestToast());
		// Ten digits starting with 6 are still refused as a mobile number.
		submit("Asha Devi", "6876543210", "12 MG Road", 14, "400001");
		assertEquals("Please enter a valid Mobile Number of 10 digits.", ShadowToast.getTextOfLatestToast());
		submit("Asha Devi", "9876543210", "MG", 14, "400001");
		assertEquals("Please enter a valid Address.", ShadowToast.getTextOfLatestToast());
		// State position 0 counts as no state chosen.
		submit("Asha Devi", "9876543210", "12 MG Road", 0, "400001");
		assertEquals("Please enter a valid State.", ShadowToast.getTextOfLatestToast());
		// "40001" has five digits, one short of a PIN code.
		submit("Asha Devi", "9876543210", "12 MG Road", 14, "40001");
		assertEquals("Please enter a valid PIN Code of 6 digits.", ShadowToast.getTextOfLatestToast());
		// No invalid form reaches the server, and none opens a screen.
		assertNull(server.user("9876543210"));
		assertNull(nextScreen());
	}

	@Test
	public void unreachableServerGivesToastAndSavesNothing() throws Exception {
		// Stopped before submit, so the request fails to connect and RegFlag stays unset.
		server.stop();
		submit("Asha Devi", "9876543210", "12 MG Road", 14, "400001");
		assertEquals("Please try again.", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean("RegFlag", false));
		assertNull(nextScreen());
	}

	/**
	 * The e-mail is always the same, and the state is chosen after typing. finishBackground lets
	 * the request and its toast finish before the caller checks.
	 */
	private static void submit(String name, String mobile, String address, int state, String pincode) throws Exception {
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		type(register, R.id.editText1, name);
		type(register, R.id.editText2, mobile);
		type(register, R.id.editText4, "asha@example.in");
		type(register, R.id.editText5, address);
		type(register, R.id.editText6, pincode);
		select(register, R.id.spinner1, state);
		register.findViewById(R.id.button1).performClick();
		finishBackground();
	}
}
