/*
 * Runs the login screen. It pre-fills the stored mobile number for a registered user, checks that
 * both fields are filled, and Base64-encodes "mobile:password" as an HTTP Basic credential. A
 * background task then sends the POST and parses the reply into the profile fields. Its completion
 * step acts on the status code. The click handler must set sMoNo, sPassword and base64loginData
 * before the task starts, because the task reads these shared fields; responseCode carries the
 * result from the worker thread back to the UI thread.
 */
package in.gov.velrozo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {
	EditText mobileNo;
	EditText password;
	TextView register;
	TextView login;
	SharedPreferences myPreferences;
	static public String sPassword;
	static public String myIMSI;
	public final static String APPPREFS = "childAppPreferences" ;
	TelephonyManager teleManager;
	HttpURLConnection connection;
	HttpResponse response;
	String sMobNo;
	String sMoNo;
	String base64loginData;
	String pName;
	String pMobNo;
	String pEmail;
	/**
	 * Set by doInBackground and read in onPostExecute; parseUser forces it to 0 when a reply line
	 * is not a JSON object holding name, mobileNumber and email.
	 */
	int responseCode;
	Button loginB;
	/**
	 * Loaded from preferences; it decides whether the mobile field is locked and whether a
	 * successful login saves the whole profile or only the login flag.
	 */
	boolean REG_FLAG=false;
	boolean LOGIN_FLAG=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		    myPreferences = this.getSharedPreferences(APPPREFS, MODE_PRIVATE);
			sMobNo  = myPreferences.getString("MobNum", "");
			REG_FLAG = myPreferences.getBoolean("RegFlag", false);
		//Button 
		 loginB = (Button) findViewById(R.id.loginButton);
		//mobileNo 
		 mobileNo = (EditText) findViewById(R.id.editText1);
		 // A registered user cannot edit the number, so the request always uses the stored number.
		 if (REG_FLAG) {
		 mobileNo.setText(sMobNo);
		 mobileNo.setEnabled(false);
		 mobileNo.setFocusable(false);
		 }
		//password
		 password = (EditText) findViewById(R.id.editText2);
		//textview						
		 login = (TextView) findViewById(R.id.textView1);
		 register =(TextView) findViewById(R.id.textView3);

		 
		 teleManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		 // Kept in a static field so that saveUserPrefs can store it under "IMSI".
		 myIMSI = teleManager.getSimSerialNumber();		
		
	
		//On Click Event of Login button 
		login.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Finishing and then restarting the same activity gives a fresh screen with empty
				// fields.
				finish();
				startActivity(new Intent(getApplicationContext(),Login.class));
			}});
		//On Click Event of register button
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				finish();
				startActivity(new Intent(getApplicationContext(),RegisterActivity.class));
			}
		});
		//On Click Event of the login submit button
		loginB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				sMoNo = mobileNo.getText().toString();
				sPassword = password.getText().toString();
				// Encoded before validation. For example, mobile "123" and password "pw" give
				// "123:pw", which encodes to "MTIzOnB3".
				base64loginData = convert2Base64(sMoNo+":"+sPassword);
				
				// The number is checked first, so only one toast appears even when both fields are
				// empty.
				if ((sMoNo.equals("") || sMoNo == "")) {
					Toast.makeText(getApplicationContext(), "Please provide correct mobile number.", Toast.LENGTH_LONG).show();
				}else if ((sPassword.equals("") || sPassword == "")) {
					Toast.makeText(getApplicationContext(), "Please provide correct password.", Toast.LENGTH_LONG).show();
				}
				else{
					// A new task is created on each click because an AsyncTask instance can
					// execute only once.
					ProgressbarAsync pba = new ProgressbarAsync();
					pba.execute();				
				}
			}   
	
		});

	}
		

	public String convert2Base64 (String data) {
		
		// Stays null if UTF-8 encoding fails. NO_WRAP keeps the output on one line so it fits in a
		// single header value.
		String base = null;
		
		try {
			
			base = android.util.Base64.encodeToString(data.getBytes("UTF-8"),  android.util.Base64.NO_WRAP);

			 
		} catch (UnsupportedEncodingException e) {
		
			e.printStackTrace();
		}
		
		return base;
	}
	//method to parse JSONObject
	public void parseUser (String response) {
		try {
			// Each response line is parsed on its own; a 200 reply whose body lacks any of these
			// keys still ends with the generic failure toast.
			JSONObject res = new JSONObject(response);
			pName = res.getString("name");
			pMobNo = res.getString("mobileNumber");
			pEmail = res.getString("email");
						
		} catch (JSONException e) {
			
			e.printStackTrace();
			responseCode = 0; // no user in the answer: the login can't be completed
		}
	}
	
	public void saveUserPrefs(){
		
		myPreferences = this.getSharedPreferences(APPPREFS, MODE_PRIVATE);
		 SharedPreferences.Editor editor = myPreferences.edit();
		 // This is the first-login path; RegFlag true makes later launches of this screen lock the
		 // mobile field.
		 editor.putBoolean("RegFlag", true);
		 editor.putBoolean("LoginFlag",true);
		 editor.putString("Name",pName);
		 editor.putString("MobNum",pMobNo);
		 editor.putString("EMail",pEmail );
		 editor.putString("IMSI", myIMSI);
		 editor.remove("password"); // kept in Login.sPassword only, never stored
		 editor.commit();
		}
	
	public void saveLoginPrefs(){
		
		myPreferences = this.getSharedPreferences(APPPREFS, MODE_PRIVATE);
		 SharedPreferences.Editor editor = myPreferences.edit();
		 // For an already registered user, only the login flag changes and the stored profile is
		 // left as is.
		 editor.putBoolean("LoginFlag",true);
		 editor.remove("password");
		 editor.commit();
		}
	
	//Background task that sends the login request
	private class ProgressbarAsync extends AsyncTask<String, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(Login.this);

		@Override
		protected Void doInBackground(String... params) {
		
			try
		      {URL url = new URL(myPreferences.getString("ServerUrl", "https://khoyapaya.gov.in") + "/api/v1/users/" + sMoNo);
                connection =(HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Authorization", "Basic " + base64loginData);
                connection.setRequestProperty("Accept", "application/json");
                // The status is read before the body. For error statuses, getInputStream throws an
                // IOException that is caught here, so responseCode still holds a code such as 403.
                responseCode = connection.getResponseCode();
                InputStream is = connection.getInputStream();
                BufferedReader sr = new BufferedReader(new InputStreamReader(is));
              
                String temp;
                while ((temp = sr.readLine()) != null)

                	parseUser(temp);

		      
		      } catch ( MalformedURLException e) {
		          e.printStackTrace();
		      }
		      catch (ProtocolException e) {
		          e.printStackTrace();}
		     catch (IOException e) {
		         e.printStackTrace();
		      } finally {
		    	  // Runs whether the request succeeded or threw.
		    	  if (connection != null) connection.disconnect();
		      }

			return null;
		}
		@Override
		protected void onPreExecute() {

			dialog.setTitle("Login");
			dialog.setIcon(R.drawable.loginicon);
			dialog.setMessage("Processing ...");
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			// On 200, preferences are saved and MainActivity replaces this screen. On 403, the
			// screen restarts so the password is cleared. Any other code leaves the user here to
			// retry.
			if (responseCode == 200) {
				
				Toast.makeText(getApplicationContext(), "Login Successful.", Toast.LENGTH_LONG).show();
				if (!REG_FLAG){
				saveUserPrefs();
				}
				else if (REG_FLAG) {
				saveLoginPrefs();	
				}
				finish();
				startActivity(new Intent(getApplicationContext(),MainActivity.class));
								
			}else if(responseCode == 403) {
			
				Toast.makeText(getApplicationContext(), "Please submit valid password.", Toast.LENGTH_LONG).show();	
				finish();
				startActivity(new Intent(getApplicationContext(),Login.class));
			}else {
				Toast.makeText(getApplicationContext(), "Unable to login, Please try again.", Toast.LENGTH_LONG).show();
			}
		
		}

	}

}
