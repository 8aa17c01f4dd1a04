/*
 * Collects a report about a sighted child (a photo, a reason, a locality and optional age, height,
 * state, PIN code and gender) and posts it as one JSON profile to a server. onCreate wires the
 * spinners so each selection is copied into a string field, and the two buttons that show or hide
 * the extra-details section. Either submit button checks the connection, validates the inputs,
 * builds the JSON by string concatenation, then runs ProgressbarAsync to POST it with Basic
 * authentication. The photo arrives through onActivityResult, where the static BUTTON_FLAG tells
 * picker results apart from connection-settings results, since both use REQUEST_CODE.
 */
package in.gov.velrozo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Holds all form state in fields that are filled by the spinner listeners, the image pickers and
 * the submit handlers, and are then read by ProgressbarAsync on a background thread.
 */
public class SightedChildActivityNew extends Activity {

	TextView userName;
	Button browse, more, submit1, less, submit2;
	/**
	 * The s-prefixed strings hold the values captured from the form; data holds the finished JSON
	 * body and base64loginData holds the Authorization credential, both set just before a POST.
	 */
	String sUserName, img, sMobNo, sGender, sYear, sMonth, sFeet, sInch, sReason,sStateId,sPincode,
			sAddress, sUrl, sPassword, base64loginData, imgExt, data;
	EditText url, reason,locality,pincode;
	/**
	 * Each spinner uses CustomAdapter, whose getItem returns null, so the listeners read either
	 * the selected row's text or the value array at the same index.
	 */
	Spinner gender, year, month, feet, inch,state;
	LinearLayout addInfo;
	SharedPreferences myPreferences;
	public static final String APPPREFS = "childAppPreferences";
	/**
	 * Written by doInBackground and read by onPostExecute. It is not reset between submits, so a
	 * failed request keeps the code from the previous attempt (0 on the first).
	 */
	int responseCode;
	private Bitmap mImageBitmap1;
	CheckBox agree;
	private Uri mImageCaptureUri1;
	private String path, encodedImage;

	/**
	 * Shared with ProgressbarAsync, which opens it, reads from it and disconnects it in one run.
	 */
	HttpURLConnection connection;
	private static final int ACTION_TAKE_PHOTO_S = 2;
	File photo;
	Cursor cursor;
	/**
	 * Static and shared by every instance: 4 marks a photo request and 5 marks a
	 * connection-settings request. It is needed because the gallery picker and the settings
	 * chooser both use REQUEST_CODE 3.
	 */
	private static int BUTTON_FLAG = 0;
	private final static int REQUEST_CODE = 3;
	/**
	 * Parallel to the display arrays: aGender[i] and aState[i] are the values sent for the i-th
	 * visible label.
	 */
	String[] aGender,aState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sight_child_activity_1);

		// The mobile number from these preferences and Login.sPassword make up the user:password
		// pair sent as Basic authentication.
		myPreferences = getSharedPreferences(APPPREFS, MODE_PRIVATE);
		// Shared Preferences Data
		sMobNo = myPreferences.getString("MobNum", "");
		sPassword = Login.sPassword;

		sUserName = myPreferences.getString("Name", "");
		// Normalizes the saved name for the greeting, for example "red  BLUE" becomes "Red Blue".
		sUserName = UpperCaseWords(sUserName);

		userName = (TextView) findViewById(R.id.textView1);
		userName.setText(sUserName);
		browse = (Button) findViewById(R.id.button1);
		url = (EditText) findViewById(R.id.editText1);
		// The path box cannot take focus, so its text changes only when a picker or the camera
		// sets it to the chosen file's path.
		url.setFocusable(false);
		url.setFocusableInTouchMode(false);
		reason = (EditText) findViewById(R.id.editText2);
		locality = (EditText) findViewById(R.id.editText3);
		state = (Spinner) findViewById(R.id.spinner1);
		pincode = (EditText) findViewById(R.id.editText4);
		gender = (Spinner) findViewById(R.id.spinner2);
		year = (Spinner) findViewById(R.id.spinner3);
		month = (Spinner) findViewById(R.id.spinner4);
		feet = (Spinner) findViewById(R.id.spinner5);
		inch = (Spinner) findViewById(R.id.spinner6);
		more = (Button) findViewById(R.id.button2);
		submit1 = (Button) findViewById(R.id.button3);
		less = (Button) findViewById(R.id.button4);
		submit2 = (Button) findViewById(R.id.button5);
		addInfo = (LinearLayout) findViewById(R.id.linearLayout3);
		// Hidden at start, so only the short form (reason, locality, photo, gender) shows until
		// "more" is pressed.
		addInfo.setVisibility(View.GONE);

		// Gender Spinner Setting

		gender.setAdapter(new CustomAdapter(SightedChildActivityNew.this,
				getResources().getStringArray(R.array.array_gender)));
		aGender=getResources().getStringArray(R.array.array_gender_value);
		// The loop only finds i equal to position, so the effect is sGender = aGender[position].
		// This relies on array_gender_value being index-aligned with array_gender.
		gender.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {

				int pos = position;
				String[] data=getResources().getStringArray(R.array.array_gender);
				for (int i = 0; i < data.length; i++) {
					if (pos == i) {
						sGender =String.valueOf(aGender[position]);
					}

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		// Year Spinner Setting

		year.setAdapter(new CustomAdapter(SightedChildActivityNew.this,
				getResources().getStringArray(R.array.array_year)));
		year.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Stores the visible label itself, for example the "Year" placeholder, which
				// getYear later turns into an empty string.
				sYear = ((TextView) view.findViewById(R.id.txtSpinnerItem))
						.getText().toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Month Spinner Setting

		month.setAdapter(new CustomAdapter(SightedChildActivityNew.this,
				getResources().getStringArray(R.array.array_month)));
		month.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				sMonth = ((TextView) view.findViewById(R.id.txtSpinnerItem))
						.getText().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Feet Spinner Setting

		feet.setAdapter(new CustomAdapter(SightedChildActivityNew.this,
				getResources().getStringArray(R.array.array_feet)));
		feet.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				sFeet = ((TextView) view.findViewById(R.id.txtSpinnerItem))
						.getText().toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Height Inch Spinner Setting

		inch.setAdapter(new CustomAdapter(SightedChildActivityNew.this,
				getResources().getStringArray(R.array.array_inch)));
		inch.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				sInch = ((TextView) view.findViewById(R.id.txtSpinnerItem))
						.getText().toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// State Spinner Setting
		
		state.setAdapter(new CustomAdapter(SightedChildActivityNew.this,
				getResources().getStringArray(R.array.array_state)));
		// State selections store the id from array_state_values at the same index as the chosen
		// label.
		aState=getResources().getStringArray(R.array.array_state_values);
		state.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				
				int pos = position;
				String[] data=getResources().getStringArray(R.array.array_state);
				for (int i = 0; i < data.length; i++) {
					if (pos == i) {
						sStateId =String.valueOf(aState[position]);
				}

			}
				
		

			}
				@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Shows the extra-details section and hides the short-form submit, so submit2 inside the
		// section becomes the only way to send.
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addInfo.setVisibility(View.VISIBLE);
				submit1.setVisibility(View.GONE);
                more.setVisibility(View.GONE);
				addInfo.setFocusable(true);
			}

		});

		// Reverses "more": the extra section is hidden and submit1 is the active button again.
		less.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submit1.setVisibility(View.VISIBLE);
				more.setVisibility(View.VISIBLE);
				addInfo.setVisibility(View.GONE);
			}
		});

		submit1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no WIFI or MOBILE connection a dialog opens instead of sending: "NO" closes
				// the activity, and "YES" sets BUTTON_FLAG to 5 and opens the data-roaming
				// settings so onActivityResult can check again.
				if (isConnected() == false)
					new AlertDialog.Builder(SightedChildActivityNew.this)
							.setTitle("Data Connection")
							.setMessage(
									"You are not conncted to Internet, want to enable ?")
							.setCancelable(false)
							.setPositiveButton("NO",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											finish();

										}
									})
							.setNegativeButton("YES",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											BUTTON_FLAG = 5;
											startActivityForResult(Intent
													.createChooser(new Intent()
																	.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS),
															"Enable Data Connection"),
													REQUEST_CODE);
										}
									}).show();
				else {
					// For example the pair "ab:cd" encodes to "YWI6Y2Q=".
					base64loginData = convert2Base64(sMobNo + ":" + sPassword);

					sReason = reason.getText().toString();
					sAddress=locality.getText().toString();
					sUrl = url.getText().toString();

					// Checks run in a fixed order (reason, address, image path, gender), and only
					// the first failing check shows a toast; nothing is sent until all four pass.
					if ((sReason == "") || (sReason.equals(""))
							|| (sReason == null)) {
						Toast.makeText(getApplicationContext(),
								"Please input the reason.", Toast.LENGTH_LONG)
								.show();
					} else if ((sAddress == "")
							|| (sAddress == null) || (sAddress.equals(""))) {
						Toast.makeText(getApplicationContext(),
								"Please input the address or locality.",
								Toast.LENGTH_LONG).show();
					} else if ((sUrl == null) || (sUrl.equals(""))) {
						Toast.makeText(getApplicationContext(),
								"Please load a valid image.",
								Toast.LENGTH_LONG).show();
					} else if ((sGender.equals("Select Gender"))
							|| (sGender == "Select Gender")
							|| (sGender.trim().equals("Select Gender"))) {
						Toast.makeText(
								getApplicationContext(),
								"Please select a valid Gender of the Child.",
								Toast.LENGTH_LONG).show();
					}

					else {
						imgExt = "png"; // encodeImagetoBase64 sends PNG, whatever the file was
						// The short form sends age, height, state and PIN code as empty strings.
						// Free text goes through escapeJson, so quotes or backslashes typed by the
						// user cannot break the JSON string literals.
						data = "{\"name\":\"\",\"ageYrs\":\"\",\"ageMonths\":\"\",\"heightFeet\":\"\",\"heightInches\":\""+
								 ""+ "\",\"address\":\"" + escapeJson(sAddress) + "\",\"state\":{\"stateId\":\"" + ""
								+ "\"},\"pinCode\":\"\",\"gender\":{\"id\":\""
								+ sGender + "\"},\"missingOrSighting\":\""+
								 "S" + "\",\"reason\":\"" + escapeJson(sReason)
								+ "\",\"medias\":[{\"mediaType\":\"image/"
								+ imgExt + "\",\"mediaInBase64\":\""
								+ encodedImage + "\"}]}";
						// A fresh task is created per click because an AsyncTask instance can be
						// executed only once.
						ProgressbarAsync pba = new ProgressbarAsync();
						pba.execute();
					}

				}
			}

		});

		submit2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isConnected() == false)
					new AlertDialog.Builder(SightedChildActivityNew.this)
							.setTitle("Data Connection")
							.setMessage(
									"You are not conncted to Internet, want to enable ?")
							.setCancelable(false)
							.setPositiveButton("NO",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											finish();

										}
									})
							.setNegativeButton("YES",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											BUTTON_FLAG = 5;
											startActivityForResult(Intent
													.createChooser(new Intent()
																	.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS),
															"Enable Data Connection"),
													REQUEST_CODE);
										}
									}).show();
				else {

					// Unlike submit1, this path reads the extra fields and maps each placeholder
					// to an empty string before validation.
					base64loginData = convert2Base64(sMobNo + ":" + sPassword);

					sReason = reason.getText().toString();
					sAddress=locality.getText().toString();
					sUrl = url.getText().toString();
					sPincode = pincode.getText().toString();
					// The getX helpers read and rewrite their fields directly, so after this step
					// each placeholder such as "Month" or "Select State" has become "".
					sStateId=getStateId(sStateId);
					sPincode=getPincode(sPincode);
					sYear = getYear(sYear);
					sMonth = getMonth(sMonth);
					sFeet = getFeet(sFeet);
					sInch = getInch(sInch);

					if ((sReason == "") || (sReason.equals(""))
							|| (sReason == null)) {
						Toast.makeText(getApplicationContext(),
								"Please input the reason.", Toast.LENGTH_LONG)
								.show();
					} else if ((sAddress == "")
							|| (sAddress == null) || (sAddress.equals(""))) {
						Toast.makeText(getApplicationContext(),
								"Please input the address or locality.",
								Toast.LENGTH_LONG).show();
					} else if ((sUrl == null) || (sUrl.equals(""))) {
						Toast.makeText(getApplicationContext(),
								"Please load a valid image.",
								Toast.LENGTH_LONG).show();
					} else if ((sGender.equals("Select Gender"))
							|| (sGender == "Select Gender")
							|| (sGender.trim().equals("Select Gender"))) {
						Toast.makeText(
								getApplicationContext(),
								"Please select a valid Gender of the Child.",
								Toast.LENGTH_LONG).show();
					}

					else {
						imgExt = "png";
						// Same JSON shape as the short form, but filled with the normalized age,
						// height, state id and escaped PIN code.
						data = "{\"name\":\"\",\"ageYrs\":\"" + sYear + "\",\"ageMonths\":\""
									+ sMonth + "\",\"heightFeet\":\""
									+ sFeet + "\",\"heightInches\":\""
									+ sInch + "\",\"address\":\"" + escapeJson(sAddress) + "\",\"state\":{\"stateId\":\"" + sStateId +
									"\"},\"pinCode\":\""+ escapeJson(sPincode) +"\",\"gender\":{\"id\":\""
									+ sGender + "\"},\"missingOrSighting\":\""+
									 "S" + "\",\"reason\":\"" + escapeJson(sReason)
							+ "\",\"medias\":[{\"mediaType\":\"image/"
							+ imgExt + "\",\"mediaInBase64\":\""
							+ encodedImage + "\"}]}";
						ProgressbarAsync pba = new ProgressbarAsync();
						pba.execute();
					}

				}
			}

		});

		browse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before either choice, so the camera and gallery results are both handled by
				// the flag-4 branch of onActivityResult.
				BUTTON_FLAG = 4;
				new AlertDialog.Builder(SightedChildActivityNew.this)
						.setTitle(R.string.choose_photo)
						.setMessage(R.string.select_option_for_button)
						.setNeutralButton(R.string.camera,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
														int arg1) {
										// The timestamped name gives each capture its own file in
										// external storage, and handleSmallCameraPhoto reads that
										// file back because the result intent is not used for the
										// image.
										String date = dateToString(new Date(), "yyyy-MM-dd-hh-mm-ss");
										photo = new File(Environment.getExternalStorageDirectory(), date + ".jpg");
										Intent cameraintent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										cameraintent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(photo));
										startActivityForResult(cameraintent,ACTION_TAKE_PHOTO_S);

									}
								})
						.setPositiveButton(R.string.sd_card,
								new DialogInterface.OnClickListener() {

									@TargetApi(Build.VERSION_CODES.KITKAT)
									@Override
									public void onClick(DialogInterface arg0,
														int arg1) {
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
											Intent photointent = new Intent(
													Intent.ACTION_PICK,
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											startActivityForResult(
													Intent.createChooser(
															photointent,
															"Select Picture"),
													REQUEST_CODE);
										} else {
											startActivityForResult(
													Intent.createChooser(
															new Intent()
																	.setType(
																			"image/*")
																	.setAction(
																			Intent.ACTION_GET_CONTENT),
															"Select Picture"),
													REQUEST_CODE);
										}
									}
								}).show();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The flag, not only the request code, picks the branch, because REQUEST_CODE can mean
		// either a picked image (flag 4) or a return from the settings screen (flag 5).
		if (BUTTON_FLAG == 4)
			switch (requestCode) {
			case REQUEST_CODE:
				if (data != null && resultCode == RESULT_OK) {
					mImageCaptureUri1 = data.getData();
					path = getRealPathFromURI(mImageCaptureUri1);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at one eighth of the width and height, for example 4000x3000 becomes
					// 500x375, so a 64th of the pixels are held and encoded.
					options.inSampleSize = 8;
					// Falls back to the URI's own path when MediaStore has no DATA column value
					// for it.
					if (path == null) {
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
						if (mImageBitmap1 != null) {
							// The encoded image, the path box and the file name are set together,
							// so a non-empty path box means encodedImage belongs to the same pick.
							encodedImage = encodeImagetoBase64(mImageBitmap1);
							url.setText(path);
							img = getImagename(path);
						}
					}
				}
				break;
			case ACTION_TAKE_PHOTO_S:
				if (resultCode == RESULT_OK) {
					handleSmallCameraPhoto(data);
				}
				break;
			default:
				break;
			}
		else if (BUTTON_FLAG == 5)
			switch (requestCode) {

			// After returning from the settings screen the connection is checked again, and the
			// same dialog is offered until the user connects or chooses "NO".
			case REQUEST_CODE:
				if (isConnected() == false)
					new AlertDialog.Builder(SightedChildActivityNew.this)
							.setTitle("Data Connection")
							.setMessage(
									"You are not conncted to Internet, want to enable ?")
							.setCancelable(false)
							.setPositiveButton("NO",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											finish();

										}
									})
							.setNegativeButton("YES",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											BUTTON_FLAG = 5;
											startActivityForResult(Intent
													.createChooser(new Intent().setAction(Settings.ACTION_DATA_ROAMING_SETTINGS),
															"Enable Data Connection"),
													REQUEST_CODE);

										}
									}).show();
				break;
			default:
				break;
			}

	}

	/**
	 * Reads back the file the camera wrote to photo and encodes it the same way as a gallery pick.
	 */
	private void handleSmallCameraPhoto(Intent intent) {

		if (BUTTON_FLAG == 4) {

			try {
				// Opening the stream is only a presence check: a missing file throws
				// FileNotFoundException (an IOException), and the catch then leaves the form
				// unchanged.
				FileInputStream input = new FileInputStream(photo);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 8;
				path = photo.getAbsolutePath();
				input.close();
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
	 * Looks up the MediaStore DATA column for the URI and returns the first row's value, or null
	 * when the query gives no cursor.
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

	/**
	 * Compresses to PNG, where the quality argument 0 is ignored because PNG is lossless, then
	 * Base64-encodes the bytes with MyBase64 for the mediaInBase64 field.
	 */
	private String encodeImagetoBase64(Bitmap imageBitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		imageBitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
		byte[] b = baos.toByteArray();
		String imageEncoded = MyBase64.encode(b);
		return imageEncoded;
	}

	/**
	 * Returns the text after the last dot, for example "a.b.jpg" gives "jpg"; with no dot,
	 * lastIndexOf is -1, so the whole name comes back.
	 */
	public String GetFileExt(String FileName) {

		String ext = FileName.substring(FileName.lastIndexOf(".") + 1,
				FileName.length());
		return ext;
	}

	@SuppressLint("SimpleDateFormat")
	public String dateToString(Date date, String format) {
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(date);
	}

	/**
	 * Keeps the last "/"-separated token, so "/sdcard/DCIM/x.jpg" gives "x.jpg" and an empty path
	 * gives "".
	 */
	private String getImagename(String url) {
		String strObject = "";
		StringTokenizer sst = new StringTokenizer(url, "/");
		while (sst.hasMoreTokens()) {
			strObject = sst.nextToken();
		}
		return strObject;
	}

	public String convert2Base64(String data) {

		String base64 = null;
		try {
			// NO_WRAP keeps the output on one line, which an HTTP header value needs.
			base64 = android.util.Base64.encodeToString(
					data.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return base64;
	}

	// Escapes user text so it can be placed inside a JSON string literal
	private String escapeJson(String value) {
		// quote returns the escaped text wrapped in double quotes, so the first and last
		// characters are dropped; He said "hi" becomes He said \"hi\".
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	@SuppressLint("DefaultLocale")
	public String UpperCaseWords(String line) {

		// Splitting on single whitespace leaves empty tokens for runs of spaces; those add
		// nothing, so "red  BLUE" gives "Red Blue". A one-letter word is just upper-cased, for
		// example "a" gives "A".
		String data[] = line.trim().toLowerCase().split("\\s");
		String s = "";
		for (int i = 0; i < data.length; i++) {
			if (data[i].length() > 1)
				s = s + data[i].substring(0, 1).toUpperCase()
						+ data[i].substring(1) + " ";
			else
				s = s + data[i].toUpperCase() + (data[i].isEmpty() ? "" : " ");
		}

		return s.trim();

	}
	
	/**
	 * Clears sStateId when it still holds "Select State" and otherwise returns it unchanged; the
	 * argument is not read.
	 */
	public String getStateId(String data) {
		
		if ((sStateId == "Select State") ||(sStateId.equals("Select State"))) {
			sStateId = "";
		} else {
			sStateId = this.sStateId;
		}
		return sStateId;
	}

	/**
	 * Returns sPincode, set to "" when it is null or empty; the argument is not read.
	 */
	public String getPincode(String data) {
		
		if ((sPincode == null) || (sPincode == "") ||(sPincode.equals(""))) {
			sPincode = "";
		} else {
			sPincode = this.sPincode;
		}
		return sPincode;
	}
	
	/**
	 * Turns the "Year" placeholder into "" and otherwise keeps sYear as selected; getMonth,
	 * getFeet and getInch do the same with "Month", "Feet" and "Inchs".
	 */
	public String getYear(String data) {

		if ((sYear == "Year") || (sYear.equals("Year")) || (sYear == null)) {
			sYear = "";
		} else {
			sYear = this.sYear;
		}
		return sYear;

	}

	public String getMonth(String data) {

		if ((sMonth == "Month") || (sMonth.equals("Month")) || (sMonth == null)) {
			sMonth = "";
		} else {
			sMonth = this.sMonth;
		}
		return sMonth;

	}

	public String getFeet(String data) {

		if ((sFeet == "Feet") || (sFeet.equals("Feet")) || (sFeet == null)) {
			sFeet = "";
		} else {
			sFeet = this.sFeet;
		}
		return sFeet;

	}

	public String getInch(String data) {

		if ((sInch == "Inchs") || (sInch.equals("Inchs")) || (sInch == null)) {
			sInch = "";
		} else {
			sInch = this.sInch;
		}
		return sInch;

	}

	/**
	 * Returns true when any network of type WIFI or MOBILE is connected; other network types are
	 * not counted.
	 */
	public boolean isConnected() {
		boolean WIFI = false;
		boolean MOBILE = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					WIFI = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					MOBILE = true;
		}

		return WIFI || MOBILE;
	}

	/**
	 * Shows each string of data in the custom_spinner layout for both the closed spinner and its
	 * drop-down list. getItem returns null and getItemId returns 0, so callers read the row's text
	 * view instead.
	 */
	private class CustomAdapter extends BaseAdapter {
		String[] data;
		Context activityContext;
		View itemView;

		/*********
		 * CustomAdapter Constructor
		 *****************/
		public CustomAdapter(Context activityContext, String[] data) {
			this.activityContext = activityContext;
			this.data = data;
		}

		/**
		 * Reuses convertView when the spinner passes one, so a row is inflated only the first time
		 * it is needed.
		 */
		public View getDropDownView(int position, View convertView,
									ViewGroup parent) {
			// inflate the layout
			if (convertView == null) {
				itemView = new View(activityContext);
				itemView = getLayoutInflater().inflate(
						R.layout.custom_spinner, parent, false);
			} else
				itemView = convertView;

			TextView txtSpinnerItem = (TextView) itemView
					.findViewById(R.id.txtSpinnerItem);
			txtSpinnerItem.setText(data[position]);
			return itemView;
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

		public View getView(int position, View convertView, ViewGroup parent) {
			// inflate the layout
			if (convertView == null) {
				itemView = new View(activityContext);
				itemView = getLayoutInflater().inflate(
						R.layout.custom_spinner, parent, false);
			} else
				itemView = convertView;

			TextView txtSpinnerItem = (TextView) itemView
					.findViewById(R.id.txtSpinnerItem);
			txtSpinnerItem.setText(data[position]);
			return itemView;
		}

	}

	/**
	 * Sends the prepared data JSON on a background thread while a modal progress dialog is shown,
	 * then acts on responseCode back on the UI thread.
	 */
	private class ProgressbarAsync extends AsyncTask<String, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(SightedChildActivityNew.this);

		@Override
		protected Void doInBackground(String... params) {

			URL url;
			try {
				// The server base comes from the "ServerUrl" preference, with a built-in default
				// when it is absent.
				url = new URL(myPreferences.getString("ServerUrl", "https://khoyapaya.gov.in") + "/api/v1/profiles");
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Authorization", "Basic "
						+ base64loginData);
				connection.setRequestProperty("Content-Type",
						"application/json");
				connection.getOutputStream().write(data.getBytes());
				// Stored before the body is read, so a code is kept even when getInputStream
				// throws, which HttpURLConnection does for error statuses such as 403.
				responseCode = connection.getResponseCode();
				// The response body is only printed to standard output; the outcome depends solely
				// on the status code.
				InputStream content = connection.getInputStream();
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
				// Runs on success and on every caught failure, so the connection is released
				// either way.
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

			// 201 means the profile was created: the form closes and the main screen opens.
			if (responseCode == 201) {
				Toast.makeText(getApplicationContext(),
						"Suscessfully Submitted.", Toast.LENGTH_LONG).show();
				finish();
				startActivity(new Intent(getApplicationContext(),MainActivity.class));
			} else if (responseCode == 403) {
				Toast.makeText(getApplicationContext(),
						"Unable to send data to server, Please try again.",Toast.LENGTH_LONG).show();
				finish();
				startActivity(new Intent(getApplicationContext(),SightedChildActivityNew.class));
			} else {
				Toast.makeText(getApplicationContext(),
						"Unable to send data to server, Please try again.",Toast.LENGTH_LONG).show();
			}
		}

	}

}
