package in.gov.velrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import khoyapaya.KhoyaPayaServer.Profile;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SightedChildActivityNewTest extends ServerBase {

	SightedChildActivityNew form;

	@Before
	public void openForm() throws Exception {
		// A logged-in user with a connection, so only the form's own checks stand before sending.
		loggedIn("asha devi", "9876543210");
		network(true);
		form = Robolectric.setupActivity(SightedChildActivityNew.class);
	}

	@Test
	public void quickSightingIsKeptWithPhotoAndOpensMain() throws Exception {
		takePhoto(form, false);
		type(form, R.id.editText3, "Platform 4, Dadar");
		// Gender position 2 is sent as "F".
		select(form, R.id.spinner2, 2);
		form.findViewById(R.id.button3).performClick();
		// With photo, address and gender given, a missing reason is refused before anything is
		// sent.
		assertEquals("Please input the reason.", ShadowToast.getTextOfLatestToast());
		assertTrue(server.profiles().isEmpty());

		type(form, R.id.editText2, "Crying alone");
		form.findViewById(R.id.button3).performClick();
		finishBackground();
		Profile profile = server.profiles().get(0);
		assertEquals("S", profile.body().getString("missingOrSighting"));
		assertEquals("Crying alone", profile.body().getString("reason"));
		assertEquals("Platform 4, Dadar", profile.body().getString("address"));
		assertEquals("F", profile.body().getJSONObject("gender").getString("id"));
		assertTrue(profile.photo().length > 0);
		assertEquals("Suscessfully Submitted.", ShadowToast.getTextOfLatestToast());
		assertEquals("MainActivity", nextScreen());
	}

	@Test
	public void eachMissingFieldGivesItsToastAndSendsNothing() throws Exception {
		// With a reason given, address is checked before the photo, and the photo before gender. A
		// camera shot counts as a photo.
		type(form, R.id.editText2, "Crying alone");
		form.findViewById(R.id.button3).performClick();
		assertEquals("Please input the address or locality.", ShadowToast.getTextOfLatestToast());
		type(form, R.id.editText3, "Platform 4, Dadar");
		form.findViewById(R.id.button3).performClick();
		assertEquals("Please load a valid image.", ShadowToast.getTextOfLatestToast());
		takePhoto(form, true);
		form.findViewById(R.id.button3).performClick();
		assertEquals("Please select a valid Gender of the Child.", ShadowToast.getTextOfLatestToast());
		assertTrue(server.profiles().isEmpty());
	}

	@Test
	public void detailedSightingSendsAgeHeightStateAndPincode() throws Exception {
		takePhoto(form, true);
		describe();
		form.findViewById(R.id.button2).performClick();
		shadowOf(form.getMainLooper()).idle();
		// Age years 8 gives 7, months 1 gives 0, feet 4 gives 4, inches 12 gives 11. No district
		// is chosen here.
		select(form, R.id.spinner3, 8);
		select(form, R.id.spinner4, 1);
		select(form, R.id.spinner5, 4);
		select(form, R.id.spinner6, 12);
		select(form, R.id.spinner1, 14);
		type(form, R.id.editText4, "400014");
		form.findViewById(R.id.button5).performClick();
		finishBackground();
		Profile profile = server.profiles().get(0);
		assertEquals("7", profile.body().getString("ageYrs"));
		assertEquals("0", profile.body().getString("ageMonths"));
		assertEquals("4", profile.body().getString("heightFeet"));
		assertEquals("11", profile.body().getString("heightInches"));
		assertEquals("14", profile.body().getJSONObject("state").getString("stateId"));
		assertEquals("400014", profile.body().getString("pinCode"));
		assertEquals("S", profile.body().getString("missingOrSighting"));
		assertEquals("MainActivity", nextScreen());
	}

	@Test
	public void refusedPasswordGivesToastAndTheFormAgain() throws Exception {
		// A refused password gives a toast and the form opened again, and nothing is kept.
		Login.sPassword = "wrong";
		form = Robolectric.setupActivity(SightedChildActivityNew.class);
		takePhoto(form, false);
		describe();
		form.findViewById(R.id.button3).performClick();
		finishBackground();
		assertEquals("Unable to send data to server, Please try again.", ShadowToast.getTextOfLatestToast());
		assertEquals("SightedChildActivityNew", nextScreen());
		assertTrue(server.profiles().isEmpty());
	}

	@Test
	public void unreachableServerGivesToastAndKeepsTheForm() throws Exception {
		takePhoto(form, false);
		describe();
		// Stopped after filling, so only the send fails and the form stays open.
		server.stop();
		form.findViewById(R.id.button3).performClick();
		finishBackground();
		assertEquals("Unable to send data to server, Please try again.", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: nothing from a path that is no file
	public void galleryPictureWithNoFilePathIsReadFromItsUri() throws Exception {
		pickWithNoFilePath(form);
		describe();
		form.findViewById(R.id.button3).performClick();
		finishBackground();
		assertTrue(server.profiles().get(0).photo().length > 0);
	}

	@Test
	public void noConnectionOnDetailedSubmitShowsDialogWhoseNoClosesTheForm() throws Exception {
		// The detailed submit, button5, checks the connection too. The dialog's positive button
		// closes the form without sending.
		network(false);
		form.findViewById(R.id.button2).performClick();
		form.findViewById(R.id.button5).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Data Connection", shadowOf(dialog).getTitle().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
		assertTrue(server.profiles().isEmpty());
	}

	// A sighted child's reason, locality and gender (Male), as a passer-by fills them in
	private void describe() {
		type(form, R.id.editText2, "Crying alone");
		type(form, R.id.editText3, "Platform 4, Dadar");
		select(form, R.id.spinner2, 1);
	}
}
