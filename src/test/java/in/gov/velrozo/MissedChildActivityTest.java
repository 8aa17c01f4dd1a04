/*
 * Tests the missing-child report form. It covers a photo from the camera, from the gallery, or
 * from a content URI with no file path, the validation toast for each field, and the optional
 * details panel with state, district, age, height and pincode. It also covers a refused password,
 * an unreachable server and no network. openForm gives every test a logged-in user, connected
 * networks and a new form. Sent reports are read back from the server's profiles, with the JSON
 * body and the decoded photo.
 */
package in.gov.velrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import khoyapaya.KhoyaPayaServer.Profile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MissedChildActivityTest extends ServerBase {

	/**
	 * Reassigned in one test so that the form is created after Login.sPassword changes.
	 */
	MissedChildActivity form;

	@Before
	public void openForm() throws Exception {
		// Done before the form is set up, so the preferences and the issued password are already
		// in place.
		loggedIn("asha devi", "9876543210");
		network(true);
		form = Robolectric.setupActivity(MissedChildActivity.class);
	}

	@Test
	public void quickReportIsKeptWithPhotoAndOpensMain() throws Exception {
		// Gallery pick: editText1 then shows the path of the child.png file that takePhoto writes
		// into the cache directory.
		fill(false);
		assertTrue(((EditText) form.findViewById(R.id.editText1)).getText().toString().endsWith("/child.png"));
		// Relationship position 6 shows the parent-number field; the report then carries
		// relationship "O" and the typed number as fatherNumber.
		select(form, R.id.spinner7, 6);
		assertEquals(View.VISIBLE, form.findViewById(R.id.editText2).getVisibility());
		type(form, R.id.editText2, "9123456789");
		type(form, R.id.editText5, "");
		form.findViewById(R.id.button3).performClick();
		assertEquals("Please enter child name upto 3 characters.", ShadowToast.getTextOfLatestToast());
		assertTrue(server.profiles().isEmpty());

		type(form, R.id.editText5, "Ravi");
		form.findViewById(R.id.button3).performClick();
		finishBackground();
		// reporter is the mobile number the server took from the Basic Authorization header.
		Profile profile = server.profiles().get(0);
		assertEquals("9876543210", profile.reporter());
		assertEquals("Ravi", profile.body().getString("name"));
		assertEquals("M", profile.body().getJSONObject("gender").getString("id"));
		assertEquals("O", profile.body().getString("relationship"));
		assertEquals("9123456789", profile.body().getString("fatherNumber"));
		// The server accepts only "M" or "S" here and answers 400 to anything else.
		assertEquals("M", profile.body().getString("missingOrSighting"));
		assertEquals("image/png", profile.body().getJSONArray("medias").getJSONObject(0).getString("mediaType"));
		assertTrue(profile.photo().length > 0);
		assertEquals("Suscessfully Submitted.", ShadowToast.getTextOfLatestToast());
		assertEquals("MainActivity", nextScreen());
	}

	@Test
	public void eachMissingFieldGivesItsToastAndSendsNothing() throws Exception {
		// Nothing is filled in yet, so the photo check is the first to complain.
		form.findViewById(R.id.button3).performClick();
		assertEquals("Please load a valid image.", ShadowToast.getTextOfLatestToast());
		takePhoto(form, false);
		type(form, R.id.editText5, "Ravi");
		form.findViewById(R.id.button3).performClick();
		assertEquals("Please select the gender of Child.", ShadowToast.getTextOfLatestToast());
		select(form, R.id.spinner2, 2);
		form.findViewById(R.id.button3).performClick();
		assertEquals("Please select the relationship with the Child.", ShadowToast.getTextOfLatestToast());
		select(form, R.id.spinner7, 6);
		// Ten digits yet still refused, so the check tests more than length.
		type(form, R.id.editText2, "5123456789");
		form.findViewById(R.id.button3).performClick();
		assertEquals("Please input Mobile Number of Parent in 10 digit.", ShadowToast.getTextOfLatestToast());
		// Position 1 hides editText2, so the parent-number check drops out and the address becomes
		// the next complaint.
		select(form, R.id.spinner7, 1);
		assertEquals(View.GONE, form.findViewById(R.id.editText2).getVisibility());
		form.findViewById(R.id.button3).performClick();
		assertEquals("Please input the address of the Child from where child was lost.", ShadowToast.getTextOfLatestToast());
		assertTrue(server.profiles().isEmpty());
	}

	@Test
	public void detailedReportSendsDistrictFromServerAgeHeightAndPincode() throws Exception {
		fill(true);
		form.findViewById(R.id.button2).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.linearLayout3).getVisibility());
		// Runs the work posted when the panel opened, before the spinners are set.
		shadowOf(form.getMainLooper()).idle();
		select(form, R.id.spinner3, 6);
		select(form, R.id.spinner4, 4);
		select(form, R.id.spinner5, 3);
		select(form, R.id.spinner6, 2);
		// State 14 makes the form fetch /api/v1/states/14 in the background. finishBackground
		// waits for that before the district spinner is read.
		select(form, R.id.spinner1, 14);
		finishBackground();
		Spinner district = form.findViewById(R.id.spinner8);
		// The server lists three districts for state 14, so four entries means one more than that
		// list.
		assertEquals(4, district.getAdapter().getCount());
		// Position 2 gives districtId "1402", which is 14 × 100 + 1 + 1, the id the server gives
		// the second district of state 14.
		select(form, R.id.spinner8, 2);
		type(form, R.id.editText4, "400001");

		// button4 closes the panel and brings back button3. The values chosen there still reach
		// the report sent through button5.
		form.findViewById(R.id.button4).performClick();
		assertEquals(View.GONE, form.findViewById(R.id.linearLayout3).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.button3).getVisibility());
		form.findViewById(R.id.button2).performClick();
		form.findViewById(R.id.button5).performClick();
		finishBackground();
		Profile profile = server.profiles().get(0);
		assertEquals("14", profile.body().getJSONObject("state").getString("stateId"));
		assertEquals("1402", profile.body().getJSONObject("district").getString("districtId"));
		assertEquals("400001", profile.body().getString("pinCode"));
		assertEquals("5", profile.body().getString("ageYrs"));
		assertEquals("3", profile.body().getString("ageMonths"));
		assertEquals("3", profile.body().getString("heightFeet"));
		assertEquals("1", profile.body().getString("heightInches"));
		assertEquals("9876543210", profile.body().getString("fatherNumber"));
		assertTrue(profile.photo().length > 0);
		assertEquals("MainActivity", nextScreen());
	}

	@Test
	public void detailsWithNoStateChosenSendEmptyStateAndDistrict() throws Exception {
		fill(false);
		form.findViewById(R.id.button2).performClick();
		shadowOf(form.getMainLooper()).idle();
		form.findViewById(R.id.button5).performClick();
		finishBackground();
		JSONObject profile = server.profiles().get(0).body();
		// No state chosen: state, district and age go out as empty strings, not left out.
		assertEquals("", profile.getJSONObject("state").getString("stateId"));
		assertEquals("", profile.getJSONObject("district").getString("districtId"));
		assertEquals("", profile.getString("ageYrs"));
	}

	@Test
	public void refusedPasswordGivesToastAndTheFormAgain() throws Exception {
		// A password the server never issued, so it answers 403 to the profile post. The form is
		// then expected to open itself again.
		Login.sPassword = "wrong";
		form = Robolectric.setupActivity(MissedChildActivity.class);
		fill(false);
		form.findViewById(R.id.button3).performClick();
		finishBackground();
		assertEquals("Unable to send data to server, Please try again.", ShadowToast.getTextOfLatestToast());
		assertEquals("MissedChildActivity", nextScreen());
		assertTrue(server.profiles().isEmpty());
	}

	@Test
	public void unreachableServerGivesToastAndKeepsTheForm() throws Exception {
		fill(false);
		// Stopped before the click, so the post cannot connect.
		server.stop();
		form.findViewById(R.id.button3).performClick();
		finishBackground();
		assertEquals("Unable to send data to server, Please try again.", ShadowToast.getTextOfLatestToast());
		// The form stays open, so what was entered is kept.
		assertFalse(form.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: nothing from a path that is no file
	public void galleryPictureWithNoFilePathIsReadFromItsUri() throws Exception {
		// The media cursor gives a null path, so editText1 shows the URI's path, "/child/7".
		pickWithNoFilePath(form);
		assertEquals("/child/7", ((EditText) form.findViewById(R.id.editText1)).getText().toString());
		describe();
		form.findViewById(R.id.button3).performClick();
		finishBackground();
		assertTrue(server.profiles().get(0).photo().length > 0);
	}

	// A child's photo, then its name, gender, relationship (Father) and locality, as a parent fills them in
	private void fill(boolean camera) throws Exception {
		takePhoto(form, camera);
		describe();
	}

	/**
	 * A three-letter name passes the name check; relationship position 1 is Father, so
	 * fatherNumber is the reporter's own number.
	 */
	private void describe() {
		type(form, R.id.editText5, "Ravi");
		select(form, R.id.spinner2, 1);
		select(form, R.id.spinner7, 1);
		type(form, R.id.editText3, "Dadar station");
	}

	@Test
	public void noConnectionAsksToEnableItAndChecksAgainOnReturn() throws Exception {
		network(false);
		form.findViewById(R.id.button3).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Data Connection", shadowOf(dialog).getTitle().toString());
		// The started intent carries, under EXTRA_INTENT, one for the data-roaming settings.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		IntentForResult settings = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, ((Intent) settings.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// Coming back from settings with the network still down shows a new dialog. Its positive
		// button closes the form without sending anything.
		shadowOf(form).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != dialog && again.isShowing());
		click(again, AlertDialog.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
		assertTrue(server.profiles().isEmpty());
	}
}
