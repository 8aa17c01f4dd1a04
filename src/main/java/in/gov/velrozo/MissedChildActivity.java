/*
 * Collects a child report marked "M" (missing) and posts it as JSON to the server's profiles
 * endpoint. The report holds a photo, name, gender, relationship, parent mobile and address, plus
 * optional age, height, state, district and pin code. In onCreate, spinner listeners store the
 * selected codes or texts in fields. The photo reaches encodedImage through onActivityResult or
 * handleSmallCameraPhoto. Each submit button reads the fields, builds the JSON into data and
 * starts ProgressbarAsync, which sends data with base64loginData. Choosing a state starts
 * LoadDistrict, which fills the district lists the district listener reads, and the static
 * BUTTON_FLAG tells onActivityResult whether a result is a photo pick or a return from network
 * settings.
 */
package in.gov.velrozo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissedChildActivity extends Activity {

	/**
	 * Static, so it is shared by every instance of this activity. browse sets it to 4 and the
	 * network dialogs set it to 5; onActivityResult and handleSmallCameraPhoto branch on it.
	 */
	private static int BUTTON_FLAG = 0;
	private static final int ACTION_TAKE_PHOTO_S = 2;
	/**
	 * Used both for the gallery chooser and for the settings chooser; only BUTTON_FLAG tells the
	 * two results apart.
	 */
	private static final int REQUEST_CODE = 3;
	/**
	 * Preferences file holding the keys read here: MobNum, Name and ServerUrl.
	 */
	public static final String APPPREFS = "childAppPreferences";

	TextView userName;
	Button more, submit1, submit2, browse, less;
	Spinner gender, state, relationship, year, month, feet, inch, district;
	EditText childName, parentmobNo, locality, pincode, url;
	SharedPreferences myPreferences;
	LinearLayout addInfo;
	File photo;
	HttpURLConnection connection;

	String imgExt;
	/**
	 * data holds the JSON request body built by a submit handler; ProgressbarAsync reads it from
	 * the worker thread.
	 */
	String data, img;
	/**
	 * base64loginData is the Basic authorization credential; path is the file path of the chosen
	 * photo, also shown in the url field.
	 */
	String base64loginData, path ;
	String sMobNo, sPassword, sUserName, sName, sUrl, sChildName, sGender, sParentMoNo, sAddress, sStateId, sDistrictId, sPincode;
	String sYear,sMonth, sFeet, sInch;
	String sRelationshipId;
	
	/**
	 * Base64 text of the chosen photo re-encoded as PNG; it stays null until a photo has been
	 * decoded.
	 */
	private String encodedImage;
	/**
	 * Each of these value arrays is indexed in parallel with the label array of its spinner, so a
	 * selected position maps straight to a code.
	 */
	String [] aGender, aState, aRelationship, aDistrict, aDistrictName, aDistrictID;
	
	private Bitmap mImageBitmap1;
	private Uri mImageCaptureUri1;
	CheckBox agree;
	Cursor cursor;
	
	
	String json_response, TAG;
	ArrayList<HashMap<String, String>> districtList;
	/**
	 * Filled together by LoadDistrict with a placeholder at index 0, so a spinner position indexes
	 * both lists alike.
	 */
	ArrayList<String> districtIdList = new ArrayList<String>();
	ArrayList<String> districtNameList = new ArrayList<String>();
	/**
	 * Written by the ProgressbarAsync worker and read in its onPostExecute; if the request fails
	 * before a status arrives, the previous value remains.
	 */
	int responseCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.missed_child_activity);

		myPreferences = getSharedPreferences(APPPREFS, MODE_PRIVATE);
		// The account mobile number from preferences and the password held statically by Login
		// make up the credential that convert2Base64 encodes at submit time.
		sMobNo = myPreferences.getString("MobNum", "");
		sPassword = Login.sPassword;
		sUserName = myPreferences.getString("Name", "");
		// Normalises the stored name to title case before showing it, e.g. "rAM  kumar" becomes
		// "Ram Kumar".
		sUserName = UpperCaseWords(sUserName);
		userName = (TextView) findViewById(R.id.textView1);
		userName.setText(sUserName);

		browse = (Button) findViewById(R.id.button1);
		url = (EditText) findViewById(R.id.editText1);
		// The path field cannot take focus, so the user cannot type it; only a successful photo
		// pick fills it.
		url.setFocusable(false);
		url.setFocusableInTouchMode(false);
		childName = (EditText) findViewById(R.id.editText5);
		gender = (Spinner) findViewById(R.id.spinner2);
		relationship = (Spinner) findViewById(R.id.spinner7);
		parentmobNo = (EditText) findViewById(R.id.editText2);
		locality = (EditText) findViewById(R.id.editText3);
		state = (Spinner) findViewById(R.id.spinner1);
		district = (Spinner) findViewById(R.id.spinner8);
		pincode = (EditText) findViewById(R.id.editText4);
		year= (Spinner) findViewById(R.id.spinner3);
		month = (Spinner) findViewById(R.id.spinner4);
		feet= (Spinner) findViewById(R.id.spinner5);
		inch = (Spinner) findViewById(R.id.spinner6);
		more = (Button) findViewById(R.id.button2);
		submit1 = (Button) findViewById(R.id.button3);
		less = (Button) findViewById(R.id.button4);
		submit2 = (Button) findViewById(R.id.button5);

		addInfo = (LinearLayout) findViewById(R.id.linearLayout3);

		// The optional section and the parent number field stay hidden until "more" is pressed or
		// relationship "O" is chosen.
		addInfo.setVisibility(View.GONE);
		parentmobNo.setVisibility(View.GONE);

		gender.setAdapter(new CustomAdapter(this, getResources().getStringArray(
				R.array.array_gender)));
		
		aGender = getResources().getStringArray(R.array.array_gender_value);
		
		gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The loop only matches when i equals the position, so the effect is sGender =
				// aGender[arg2]; the value array must be at least as long as the label array.
				int pos = arg2;
				String data[] = getResources().getStringArray(R.array.array_gender);
				for (int i = 0; i < data.length; i++) {
					if (pos == i) {
						sGender = String.valueOf(aGender[arg2]);
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		
		year.setAdapter(new CustomAdapter(this, getResources().getStringArray(
				R.array.array_year)));
		
		
		year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				// Stores the displayed text of the chosen row rather than a code; the placeholder
				// text is cleared later by getYear.
				sYear = ((TextView) arg1.findViewById(R.id.txtSpinnerItem)).getText().toString();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		month.setAdapter(new CustomAdapter(this, getResources().getStringArray(
				R.array.array_month)));
		
		
		month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				sMonth = ((TextView) arg1.findViewById(R.id.txtSpinnerItem)).getText().toString();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		feet.setAdapter(new CustomAdapter(this, getResources().getStringArray(
				R.array.array_feet)));
		
		
		feet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				sFeet = ((TextView) arg1.findViewById(R.id.txtSpinnerItem)).getText().toString();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		inch.setAdapter(new CustomAdapter(this, getResources().getStringArray(
				R.array.array_inch)));
		
		
		inch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				sInch = ((TextView) arg1.findViewById(R.id.txtSpinnerItem)).getText().toString();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});

		state.setAdapter(new CustomAdapter(this, getResources().getStringArray(
				R.array.array_state_missed)));
		
		aState = getResources().getStringArray(R.array.array_state_values);

		state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// Same position lookup as for gender, mapping the chosen label to its state value
				// in aState.
				int pos = arg2;
				String data[] = getResources().getStringArray(R.array.array_state_missed);
				for (int i = 0; i < data.length; i++) {
					if (pos == i) {
						sStateId = String.valueOf( aState[arg2]);
						TAG = "districts";
					}
				}
				// A blank or "Select State" value resets the district spinner to the default
				// arrays; any other value fetches that state's districts.
				if (sStateId.equals("") || sStateId == "" ||sStateId == "Select State" || sStateId.equals("Select State") ) {
					
					district.setAdapter(new CustomAdapter(getApplicationContext(), getResources().getStringArray(R.array.array_default_district)));
					aDistrict = getResources().getStringArray(R.array.array_default_district_value);

				}
				else{
					
					// Runs asynchronously; the spinner is only refilled in
					// LoadDistrict.onPostExecute.
					new LoadDistrict().execute();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Uses the default id array until a load has filled districtIdList, then the
				// loaded ids, which line up with the names because both lists got the placeholder
				// at index 0.
				String districtIds [] = districtIdList.isEmpty() ? aDistrict : districtIdList.toArray(new String [districtIdList.size()]);
				
				// Each pass stores districtIds[position], so the result is the id at the selected
				// position; an empty array leaves sDistrictId unchanged.
				for(int i=0; i < districtIds.length; i++) {
					
					sDistrictId = String.valueOf(districtIds[position]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		relationship.setAdapter(new CustomAdapter(this,
				getResources().getStringArray(R.array.array_relationship)));

		aRelationship = getResources().getStringArray(R.array.array_relationship_value);
		relationship
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						int pos = arg2;
						String data[] = getResources().getStringArray(
								R.array.array_relationship);
						for (int i = 0; i < data.length; i++) {
							if (pos == i) {
								sRelationshipId = String.valueOf( aRelationship[arg2]);
							}
						}
						
						// Relationship code "O" reveals the parent mobile field; for any other
						// code it is hidden and the submit handlers use the account's own number.
						if (sRelationshipId.equals("O") || sRelationshipId == "O") {
							parentmobNo.setVisibility(View.VISIBLE);
						}
						else{
							parentmobNo.setVisibility(View.GONE);
						}
						

					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// Reveals the optional section and hides submit1 and this button, so the long form is sent
		// through submit2.
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addInfo.setVisibility(View.VISIBLE);
				submit1.setVisibility(View.GONE);
				more.setVisibility(View.GONE);
				addInfo.setFocusable(true);
			}
		});

		// Reverses "more": the optional section is hidden and the short form with submit1 returns.
		less.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit1.setVisibility(View.VISIBLE);
				more.setVisibility(View.VISIBLE);
				addInfo.setVisibility(View.GONE);
			}
		});

		// Short form: check connectivity first, then validate in a fixed order (image, name,
		// gender, relationship, parent number, address); the first failure shows a toast and
		// nothing is sent.
		submit1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (!isConnected()) {
					// The positive button is labelled NO and closes the activity; the negative
					// one, labelled YES, sets BUTTON_FLAG to 5 and opens data roaming settings, so
					// onActivityResult re-checks the connection on return.
					new AlertDialog.Builder(MissedChildActivity.this)
							.setTitle("Data Connection")
							.setMessage(
									"You are not conncted to Internet, want to enable ?")
							.setCancelable(false)
							.setPositiveButton("NO",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											 finish();
										}
									})
							.setNegativeButton("YES",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											BUTTON_FLAG = 5;
											Intent intent = new Intent();
											intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
											String title = "Enable Data Connection";
											Intent chooser = Intent
													.createChooser(intent,
															title);
											startActivityForResult(chooser,
													REQUEST_CODE);
										}
									}).create().show();
				}
				else{
					
				sUrl = url.getText().toString();
				sChildName = childName.getText().toString();
				// Basic auth needs "mobile:password" in Base64, e.g. "9876543210:pw" is encoded
				// and sent as the Authorization header.
				base64loginData = convert2Base64(sMobNo + ":" + sPassword);
				// Any relationship other than "O" reports the logged-in user's number as the
				// parent number.
				if (sRelationshipId != "O" && !sRelationshipId.equals("O")) {
					sParentMoNo = sMobNo;
				} else {
					sParentMoNo = parentmobNo.getText().toString();
				}

				sAddress = locality.getText().toString();
				

				
				// The url text is only set after a photo decodes, so a non-empty path here means
				// encodedImage has been set.
				if (sUrl == null || sUrl.equals("")) {
					Toast.makeText(getApplicationContext(), "Please load a valid image.", Toast.LENGTH_LONG).show();
				} else {

					

					
					if (sChildName.equals("") || sChildName == "" || sChildName.length() < 3) {
						Toast.makeText(getApplicationContext(), "Please enter child name upto 3 characters.", Toast.LENGTH_LONG).show();
					} else {

						
						if (sGender.equals("") || sGender == ""
								|| sGender.equals("Select Gender") || sGender == "Select Gender") {
							Toast.makeText(getApplicationContext(), "Please select the gender of Child.", Toast.LENGTH_LONG).show();
						} else {

							

							if (sRelationshipId.equals("")
									|| sRelationshipId.equals("Select Relationship")
									|| sRelationshipId == ""
									|| sRelationshipId == "Select Relationship") {
								Toast.makeText(getApplicationContext(), "Please select the relationship with the Child.", Toast.LENGTH_LONG).show();
							} else {

								

								// Accepts a number of at least 10 characters whose first character
								// is not 0 to 6, e.g. "9876543210" passes while "6123456789" and
								// "98765" are rejected.
								if (sParentMoNo == "" || sParentMoNo.equals("") || sParentMoNo == null
										|| sParentMoNo.length() < 10
										|| sParentMoNo.startsWith("0")
										|| sParentMoNo.startsWith("1")
										|| sParentMoNo.startsWith("2")
										|| sParentMoNo.startsWith("3")
										|| sParentMoNo.startsWith("4")
										|| sParentMoNo.startsWith("5")
										|| sParentMoNo.startsWith("6")) {
									Toast.makeText(getApplicationContext(),"Please input Mobile Number of Parent in 10 digit.", Toast.LENGTH_LONG).show();
								} else {

									

									if (sAddress == "" || sAddress == null
											|| sAddress.equals("")) {
										Toast.makeText(getApplicationContext(),
												"Please input the address of the Child from where child was lost.", Toast.LENGTH_LONG).show();
									} else {

										
										imgExt = "png"; // encodeImagetoBase64 sends PNG, whatever the file was
										// Built by hand: user-typed text goes through escapeJson,
										// while codes from resource arrays and the Base64 image
										// are inserted as they are.
										data = "{\"name\":\"" + escapeJson(sChildName)
												+ "\"," + "\"gender\":{\"id\":\"" + sGender
												+ "\"},\"address\":"
												+ "\"" + escapeJson(sAddress)
												+ "\","
												+ "\"missingOrSighting\":\"M\","
												+ "\"relationship\":\""
												+ sRelationshipId + "\"," 
												+ "\"fatherNumber\":\""
												+ escapeJson(sParentMoNo) + "\","
												+ "\"medias\":[{" + "\"mediaType\":\"image/"
												+ imgExt + "\","
												+ "\"mediaInBase64\":\""
												+ encodedImage
												+ "\"}]}";
										// The task reads data and base64loginData from the fields,
										// so both must be set before execute.
										ProgressbarAsync pba = new ProgressbarAsync();
										pba.execute();
										

									}
								}
							}
						}
					}
				}
			}
			}
		});

		submit2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!isConnected()) {
					new AlertDialog.Builder(MissedChildActivity.this)
							.setTitle("Data Connection")
							.setMessage(
									"You are not conncted to Internet, want to enable ?")
							.setCancelable(false)
							.setPositiveButton("NO",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											 finish();
										}
									})
							.setNegativeButton("YES",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											BUTTON_FLAG = 5;
											Intent intent = new Intent();
											intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
											String title = "Enable Data Connection";
											Intent chooser = Intent
													.createChooser(intent,
															title);
											startActivityForResult(chooser,
													REQUEST_CODE);
										}
									}).create().show();
				}
				else{
				// Long form: same connectivity check and validation order as submit1, but it also
				// gathers the optional fields.
				base64loginData = convert2Base64(sMobNo + ":" + sPassword);
				
				sUrl = url.getText().toString();
				sChildName = childName.getText().toString();
				
				if (sRelationshipId != "O" && !sRelationshipId.equals("O")) {
					sParentMoNo = sMobNo;
				} else {
					sParentMoNo = parentmobNo.getText().toString();
				}

				sAddress = locality.getText().toString();
				
				// Each helper turns the spinner placeholder or a blank value into an empty string
				// so the JSON carries "" rather than the label text.
				sStateId = getStateId(sStateId);
				
				sDistrictId = getDistrictId(sDistrictId);

				sPincode = pincode.getText().toString();
				sPincode = getPincode(sPincode);
				
				sYear = getYear(sYear);
				
				sMonth = getMonth(sMonth);
				
				sFeet = getFeet(sFeet);
				
				sInch = getInch(sInch);
				

				if (sUrl == null || sUrl.equals("")) {
					Toast.makeText(getApplicationContext(), "Please load a valid image.", Toast.LENGTH_LONG).show();
				} else {


					
					if (sChildName.equals("") || sChildName == "" || sChildName.length() < 3) {
						Toast.makeText(getApplicationContext(),	"Please enter child name upto 3 characters.", Toast.LENGTH_LONG).show();
					} else {

						
						if (sGender.equals("") || sGender == ""
								|| sGender.equals("Select Gender") || sGender == "Select Gender") {
							Toast.makeText(getApplicationContext(), "Please select the gender of Child.", Toast.LENGTH_LONG).show();
						} else {

							

							if (sRelationshipId.equals("")
									|| sRelationshipId.equals("Select Relationship")
									|| sRelationshipId == ""
									|| sRelationshipId == "Select Relationship") {
								Toast.makeText(getApplicationContext(), "Please select the relationship with the Child.", Toast.LENGTH_LONG).show();
							} else {

								

								if (sParentMoNo == "" || sParentMoNo.equals("") || sParentMoNo == null
										|| sParentMoNo.length() < 10 || sParentMoNo.startsWith("0")
										|| sParentMoNo.startsWith("1") || sParentMoNo.startsWith("2")
										|| sParentMoNo.startsWith("3") || sParentMoNo.startsWith("4")
										|| sParentMoNo.startsWith("5") || sParentMoNo.startsWith("6")) {
									Toast.makeText(getApplicationContext(),"Please input Mobile Number of Parent in 10 digit.", Toast.LENGTH_LONG).show();
								} else {
									
									if (sAddress == "" || sAddress == null
											|| sAddress.equals("")) {
										Toast.makeText(getApplicationContext(),
												"Please input the address of the Child from where child was lost.", Toast.LENGTH_LONG).show();

									} else {

										
										imgExt = "png";
										// Adds age, height, state, district and pin code to the
										// short form's fields; unlike submit1, this body has no
										// relationship key.
										data = "{\"name\":\""
												+ escapeJson(sChildName) + "\","
												+ "\"ageYrs\":\"" + sYear + "\","
												+ "\"ageMonths\":\"" + sMonth + "\","
												+ "\"heightFeet\":\"" + sFeet + "\","
												+ "\"heightInches\":\"" + sInch + "\","
												+ "\"address\":\"" + escapeJson(sAddress) + "\","
												+ "\"state\":{\"stateId\":\"" + sStateId + "\"},"
												+ "\"district\":{\"districtId\":\"" + sDistrictId + "\"},"
												+ "\"pinCode\":\"" + sPincode + "\"," 
												+ "\"gender\":{\"id\":\"" + sGender + "\"},"
												+ "\"missingOrSighting\":\"M\","
												+ "\"fatherNumber\":\"" + escapeJson(sParentMoNo) +"\","
												+ "\"medias\":[{" + "\"mediaType\":\"image/"
												+ imgExt + "\","
												+ "\"mediaInBase64\":\""
												+ encodedImage
												+ "\"}]}";

										ProgressbarAsync pba = new ProgressbarAsync();
										pba.execute();

										

									}
								}
							}
						}
					}
				}
			}
				
			}
		});

		browse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Marks the following activity results as photo picks for onActivityResult.
				BUTTON_FLAG = 4;

				new AlertDialog.Builder(MissedChildActivity.this)
						.setTitle(R.string.choose_photo)
						.setMessage(R.string.select_option_for_button)
						.setNeutralButton(R.string.camera,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// The image name comes from the current time; the camera
										// writes the full picture to this file through
										// EXTRA_OUTPUT, so handleSmallCameraPhoto reads the file,
										// not the returned intent.
										String imageFileName = dateToString(
												new Date(),
												"yyyy-MM-dd-hh-mm-ss");
										photo = new File(Environment
												.getExternalStorageDirectory(),
												imageFileName + ".jpg");
										final Intent chooserIntent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										chooserIntent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(photo));
										startActivityForResult(chooserIntent, ACTION_TAKE_PHOTO_S);
									}
								})
						.setPositiveButton(R.string.sd_card,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_PICK);
											intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											startActivityForResult(
													Intent.createChooser(intent,"Select Picture"), REQUEST_CODE);
										
										} else {
										    Intent intent = new Intent();
										    intent.setType("image/*");
										    intent.setAction(Intent.ACTION_GET_CONTENT);
										    String title   = "Select Picture";
										    Intent chooser = Intent.createChooser(intent, title);
										    startActivityForResult(chooser, REQUEST_CODE);
                                		}


									}
								}).show();
			}
		});

	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Dispatches on BUTTON_FLAG first, since REQUEST_CODE is reused for both the gallery and
		// the settings chooser.
		if (BUTTON_FLAG == 4) {
			switch (requestCode) {
			case ACTION_TAKE_PHOTO_S:
				if (resultCode == RESULT_OK)
					handleSmallCameraPhoto(data);
				break;

			case REQUEST_CODE:
				if (null != data && resultCode == RESULT_OK) {

					mImageCaptureUri1 = data.getData();
					// Tries the MediaStore DATA column for a file path and falls back to the URI's
					// own path when the query yields nothing.
					path = getRealPathFromURI(mImageCaptureUri1);
					final BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at one eighth of the width and height, e.g. a 4000x3000 picture
					// becomes 500x375, which keeps memory use and the Base64 payload small.
					options.inSampleSize = 8;
					if(path == null){
						path = mImageCaptureUri1.getPath();
					}
					if (path != null) {
						mImageBitmap1 = BitmapFactory.decodeFile(path, options);
						if (mImageBitmap1 == null) { // no readable file: read the picture through its URI
							try (InputStream in = getContentResolver().openInputStream(mImageCaptureUri1)) {
								mImageBitmap1 = BitmapFactory.decodeStream(in, null, options);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// The path field and encodedImage are only set when a bitmap was decoded,
						// so a failed decode leaves the form without an image.
						if (mImageBitmap1 != null) {
							encodedImage = encodeImagetoBase64(mImageBitmap1);
							url.setText(path);
							img = getImagename(path);
						}
					}
				}
			}
		} else if (BUTTON_FLAG == 5) {
			switch (requestCode) {
			case REQUEST_CODE:
				// On return from settings, the check runs again and the same dialog reappears
				// while there is still no connection.
				if (!isConnected()) {
					new AlertDialog.Builder(this)
							.setTitle("Data Connection")
							.setMessage(
									"You are not conncted to Internet, want to enable ?")
							.setCancelable(false)
							.setPositiveButton("NO",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											 finish();
										}
									})
							.setNegativeButton("YES",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											BUTTON_FLAG = 5;
											Intent intent = new Intent();
											intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
											String title = "Enable Data Connection";
											Intent chooser = Intent
													.createChooser(intent,
															title);
											startActivityForResult(chooser,
													REQUEST_CODE);
										}
									}).create().show();
				}
			}
		}
	}

	/**
	 * The intent is not read; opening the file checks that the camera wrote it, since a missing
	 * file throws FileNotFoundException, which is caught here, before the path is decoded at one
	 * eighth scale.
	 */
	private void handleSmallCameraPhoto(Intent intent) {

		if (BUTTON_FLAG == 4) {
			FileInputStream in1;

			try {
				in1 = new FileInputStream(photo);
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 8;
				path = photo.getAbsolutePath();
				in1.close();
				
				if (path != null) {
					Bitmap bmp = BitmapFactory.decodeFile(path, options);
					encodedImage = encodeImagetoBase64(bmp);
					url.setText(path);
					img = getImagename(path);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Queries the MediaStore DATA column through an activity-managed cursor and returns its first
	 * row, or null when the query gives no cursor.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
		}

		return res;
	}

	private String encodeImagetoBase64(Bitmap imageBitmap) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 is ignored and the full decoded bitmap is
		// encoded; submit labels it image/png for this reason.
		imageBitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
		byte[] b = baos.toByteArray();
		String encImage = MyBase64.encode(b);
		return encImage;
	}

	/**
	 * Returns the text after the last dot, e.g. "a.b.jpg" gives "jpg"; with no dot, lastIndexOf
	 * gives -1 and the whole name comes back.
	 */
	public String GetFileExt(String FileName) {

		String ext = FileName.substring(FileName.lastIndexOf(".") + 1,
				FileName.length());
		return ext;
	}

	@SuppressLint("SimpleDateFormat")
	public String dateToString(Date date, String format) {

		// Formats with the default locale, e.g. the pattern "yyyy-MM-dd-hh-mm-ss" yields a name
		// with hyphens only, usable as a file name.
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(date);
	}

	/**
	 * Keeps the last "/"-separated token, e.g. "/sdcard/DCIM/img.jpg" gives "img.jpg"; a string of
	 * only slashes gives "".
	 */
	private String getImagename(String urlImg) {

		String strObject = "";
		StringTokenizer sst = new StringTokenizer(urlImg, "/");
		while (sst.hasMoreTokens()) {
			strObject = sst.nextToken();
		}
		return strObject;
	}

	public String convert2Base64(String data) {

		String base64 = null;
		try {
			// No line wrapping: the result is used as an HTTP header value
			base64 = Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP);

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		return base64;
	}

	// Escapes user text for embedding inside a JSON string literal
	private String escapeJson(String value) {
		// JSONObject.quote escapes quotes, backslashes and control characters and wraps the result
		// in quotes; the substring strips that outer pair, e.g. He said "hi" becomes He said
		// \"hi\".
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	@SuppressLint("DefaultLocale")
	public String UpperCaseWords(String line) {

		// Splits on single whitespace characters, so repeated spaces give empty tokens; e.g. "a
		// bc" splits to "a", "" and "bc", and becomes "A Bc".
		String[] data = line.trim().toLowerCase().split("\\s");
		String s = "";
		for (int i = 0; i < data.length; i++) {
			if (data[i].length() > 1) {
				s = s + data[i].substring(0, 1).toUpperCase()
						+ data[i].substring(1) + " ";
			} else {
				// Empty tokens add neither a letter nor a space, so runs of spaces collapse to
				// one.
				s = s + data[i].toUpperCase() + (data[i].isEmpty() ? "" : " ");
			}
		}
		s = s.trim();
		return s;
	}

	/**
	 * Renders each string with the custom_spinner layout; getItem returns null and every id is 0,
	 * which is why the listeners read the text from the row view or index the parallel arrays by
	 * position.
	 */
	private class CustomAdapter extends BaseAdapter{

		View itemView;
		Context activityContext;
		String[] data;

		public CustomAdapter(Context context, String[] data) {
			this.activityContext = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}



		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {

			if(convertView == null){
				// The plain View is replaced at once by the inflated row; inflating against the
				// parent with false lets the spinner attach it.
				itemView = new View(activityContext);
				itemView = getLayoutInflater().inflate( R.layout.custom_spinner, parent, false);
			}else{
				itemView = convertView;
			}

			TextView txtSpinnerItem = (TextView)itemView.findViewById(R.id.txtSpinnerItem);
			txtSpinnerItem.setText(data[position]);

			return itemView;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if(convertView == null){
				itemView = new View(activityContext);
				itemView = getLayoutInflater().inflate( R.layout.custom_spinner, parent, false);
			}else{
				itemView = convertView;
			}

			TextView txtSpinnerItem = (TextView)itemView.findViewById(R.id.txtSpinnerItem);
			txtSpinnerItem.setText(data[position]);

			return itemView;
		}
	}
	
	/**
	 * The argument is not used; the field itself is normalised, so the "Select State" placeholder
	 * becomes "".
	 */
	public String getStateId(String data){
		
		if (sStateId == "Select State"
				|| sStateId.equals("Select State")) {
			sStateId = "";
		}
		return sStateId;
		
	}
	
	/**
	 * Works on the sDistrictId field, clearing the "Select District" placeholder that LoadDistrict
	 * puts at index 0.
	 */
	public String getDistrictId(String data){
		
		if (sDistrictId == "Select District"
				|| sDistrictId.equals("Select District")) {
			sDistrictId = "";
		}
		return sDistrictId;
		
	}
	
	/**
	 * Leaves any typed pin code unchanged; only a null or blank value becomes "".
	 */
	public String getPincode(String data){
		
		if (sPincode == null || sPincode == "" || sPincode.equals("")) {
			sPincode = "";
		}
		return sPincode;
		
	}
	
	/**
	 * Clears the "Year" placeholder; the calls on sYear require that the spinner listener has set
	 * it.
	 */
	public String getYear(String data){
		
		if (sYear == "Year" || sYear.equals("Year") || sYear == null) {
			sYear = "";
		}
		return sYear;
		
	}
	
	/**
	 * Clears the "Month" placeholder; like getYear it works on the field and ignores the argument.
	 */
	public String getMonth(String data){
		
		if (sMonth == "Month" || sMonth.equals("Month") || sMonth == null) {
			sMonth = "";
		}
		return sMonth;
		
	}
	
	/**
	 * Clears the "Feet" placeholder.
	 */
	public String getFeet(String data){
		
		if (sFeet == "Feet" || sFeet.equals("Feet") || sFeet == null) {
			sFeet = "";
		}
		return sFeet;
		
	}
	
	/**
	 * Clears the "Inchs" placeholder, spelled as in the check.
	 */
	public String getInch(String data){
		
		if (sInch == "Inchs" || sInch.equals("Inchs") || sInch == null) {
			sInch = "";
		}
		return sInch;
		
	}
	

	/**
	 * Returns true when any network whose type name is WIFI or MOBILE, in any case, reports
	 * connected; other network types never count.
	 */
	public boolean isConnected() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	/**
	 * Posts data as the profile request while a non-cancelable dialog blocks the form, then routes
	 * on the HTTP status.
	 */
	private class ProgressbarAsync extends AsyncTask<String, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(MissedChildActivity.this);

		@Override
		protected Void doInBackground(String... params) {

			try {

				// The server base comes from the ServerUrl preference, with a built-in default,
				// and the profiles path is appended to it.
				URL urls = new URL(myPreferences.getString("ServerUrl", "https://khoyapaya.gov.in") + "/api/v1/profiles");
				connection = (HttpURLConnection) urls.openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Authorization", "Basic " + base64loginData); 
				connection.setRequestProperty("Content-Type","application/json");
				OutputStream os = connection.getOutputStream();
				// getBytes() uses the platform default charset; escapeJson leaves non-ASCII text
				// unescaped, so it is sent in that charset.
				os.write(data.getBytes());

				// The status is stored before reading the body, because getInputStream throws for
				// error statuses and that IOException is only printed.
				responseCode = connection.getResponseCode();

				InputStream content = connection
						.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						content));
				String line;
				while ((line = in.readLine()) != null) {
					System.out.println(line);
				}

			} catch (MalformedURLException e) {

				e.printStackTrace();
			} catch (ProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} finally {
				if (connection != null) connection.disconnect();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {

			dialog.setTitle("Sending Data");
			dialog.setIcon(R.drawable.foundicon);
			dialog.setMessage("Submitting ...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// 201 means the profile was created: the form closes and MainActivity opens. 403
			// restarts this activity with an empty form, and any other code keeps the form so the
			// user can retry.
			if (responseCode == 201) {
				
				Toast.makeText(getApplicationContext(), "Suscessfully Submitted.", Toast.LENGTH_LONG).show();
				finish(); 
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
			}
			else if(responseCode==403)
			{
				Toast.makeText(getApplicationContext(), "Unable to send data to server, Please try again.", Toast.LENGTH_LONG).show();
				finish(); 
				startActivity(new Intent(getApplicationContext(), MissedChildActivity.class));
			}
			else {
				Toast.makeText(getApplicationContext(), "Unable to send data to server, Please try again.", Toast.LENGTH_LONG).show();
			}

		}
	}
	
	/**
	 * Fetches the districts of sStateId while a dialog is shown, then refills the district spinner
	 * and both parallel lists.
	 */
	private class LoadDistrict extends AsyncTask<String, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(MissedChildActivity.this);

		@Override
		protected Void doInBackground(String... params) {
			
			// Reset so a failed request leaves an empty string, which the JSON parse in
			// onPostExecute rejects.
			json_response = "";

			try {
				// The selected state's value is appended as the last path segment; the body is
				// read line by line into json_response.
				URL urlToRequest = new URL(myPreferences.getString("ServerUrl", "https://khoyapaya.gov.in") + "/api/v1/states/"+sStateId);
				connection = (HttpURLConnection) urlToRequest.openConnection();
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Accept",
						"application/json");
				BufferedReader br = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String input;
				while ((input = br.readLine()) != null) {
					json_response = json_response + input;
				}
				br.close();


			} catch (MalformedURLException e1) {

				e1.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} finally {
				if (connection != null) connection.disconnect();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			dialog.setTitle("District");
			dialog.setMessage("Loading data ...");
			dialog.setCancelable(false);
			dialog.show();

		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing())
				dialog.dismiss();

			try {
				// Expects an object with a "districts" array of objects holding districtId and
				// name; on a parse failure the exception is printed and the old lists and adapter
				// stay.
				JSONArray jArray = new JSONObject(json_response)
						.getJSONArray("districts");
				districtList = new ArrayList<HashMap<String, String>>();
				districtNameList.clear();
				districtIdList.clear();
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsDistrict = jArray.getJSONObject(i);
					String distId = jsDistrict.getString("districtId");
					String distName = jsDistrict.getString("name");
					
					// The placeholder pair is added only before the first district, so an empty
					// array leaves both lists empty and the district listener falls back to
					// aDistrict.
					if(i == 0){
						districtNameList.add("Select District");
						districtIdList.add("");
					}
					
					
					districtIdList.add(distId);
					districtNameList.add(distName);
				}
				
				String[] districtNames = districtNameList.toArray(new String[districtNameList.size()]);
				CustomAdapter spinnerArrayAdapter = new  CustomAdapter(getApplicationContext(), districtNames);
				district.setAdapter(spinnerArrayAdapter);

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}
	
}
