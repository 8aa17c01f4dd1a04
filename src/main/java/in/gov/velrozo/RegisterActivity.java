/*
 * Collects a user's registration details on one screen, checks them on submit, and posts them as
 * JSON to a server whose base URL is read from shared preferences. The submit handler copies the
 * field text into instance strings and runs the checks in a fixed order, showing only the first
 * failing message as a toast. Only when every check passes does it start ProgressbarAsync, which
 * sends the POST off the main thread and buffers the reply. Its onPostExecute matches the reply
 * text to decide whether to save the details to preferences and open Login. The state spinner
 * keeps sStateId in step with a parallel array of state values.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	ProgressBar pb;
	/**
	 * Written by ProgressbarAsync.doInBackground and read in onPostExecute; null there means the
	 * request failed.
	 */
	HttpResponse response;
	String result;
	JSONObject jsonobj;
	
	TextView login;
	TextView register;
	TelephonyManager teleManager;
	String myIMSI;
	EditText userName;
	EditText moNo;
	EditText phNo;
	EditText address;
	EditText pincode;
	EditText emailId;
	Spinner state;
	Button submit;
	
	ArrayList<NameValuePair> namevaluepair;
	
	/**
	 * Values aligned by index with the array_state labels shown in the spinner, so one spinner
	 * position indexes both arrays.
	 */
	String[] aState;
	/**
	 * Preferences file shared by savePrefs, loadPrefs and the ServerUrl lookup in
	 * ProgressbarAsync.
	 */
	public static final String APPPREFS = "childAppPreferences";
	public SharedPreferences appPref;
	/**
	 * Set only by loadPrefs from the saved RegFlag, keeping its current value when the key is
	 * absent.
	 */
	boolean FLAG = false;
	String sUserName;
	String moNum;
	String sMoNo;
	String sPhNo;
	String sEmailId;
	String sAddress;
	String sStateId;
	String sPincode;
	
	
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        
       
        login = (TextView)findViewById(R.id.textView1);
        register = (TextView)findViewById(R.id.textView3);
        userName  = (EditText)findViewById(R.id.editText1); 
        moNo = (EditText)findViewById(R.id.editText2); 
        phNo = (EditText)findViewById(R.id.editText3); 
        emailId = (EditText)findViewById(R.id.editText4); 
        address = (EditText)findViewById(R.id.editText5); 
        pincode = (EditText)findViewById(R.id.editText6);
        state = (Spinner)findViewById(R.id.spinner1); 
        submit = (Button)findViewById(R.id.button1);
        
        
        teleManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Kept so savePrefs can store it under "IMSI" with the rest of the registration.
		myIMSI = teleManager.getSimSerialNumber();
		
		
		
       
        login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing this screen first keeps it off the back stack once Login opens.
				finish();
			    startActivity(new Intent(getApplicationContext(), Login.class));
			}
		});
        
        register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			    // Starts a fresh copy of this screen, so the user gets an empty form.
			    startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
			}
		});
        
        state.setAdapter(new CustomAdapter(this,getResources().getStringArray(R.array.array_state)));  
        aState = getResources().getStringArray(R.array.array_state_values);
        
        
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) 
	      {
        	  String[] data = getResources().getStringArray(R.array.array_state);
        	  int pos = position;
        	  // Assigns only when position falls inside the label array. For example, position 3
        	  // with 30 labels sets sStateId to aState[3].
        	  for(int i=0; i<data.length; i++){
        		  if(pos == i){
        		    sStateId = String.valueOf(aState[position]);
        	     }
	            }
        	}

	            public void onNothingSelected(final AdapterView<?> parent) { //leave this empty
	            }
	        });
        
        submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sUserName  = userName.getText().toString(); 
				sMoNo = moNo.getText().toString();
				// The helper ignores its argument and reads the field directly; an empty field
				// becomes "".
				sPhNo = getPhoneNo(sPhNo);
				sEmailId = emailId.getText().toString();
				sAddress = getAddress(sAddress); 
				// Turns the "Select State" placeholder into "", so the state check below rejects
				// it.
				sStateId = getStateId(sStateId);
				sPincode = getPincode(sPincode);
				
				if(sUserName.equals("") || sUserName.length() < 5  || sUserName == ""){
					Toast.makeText(getApplicationContext(), "Please enter a valid name of atleast 5 character.", Toast.LENGTH_LONG).show();
				}
				else if(sMoNo.equals("") || sMoNo.length() < 10  || sMoNo == "" || sMoNo.startsWith("0") || sMoNo.startsWith("1") || sMoNo.startsWith("2") || sMoNo.startsWith("3") || sMoNo.startsWith("4") || sMoNo.startsWith("5") || sMoNo.startsWith("6")){
					Toast.makeText(getApplicationContext(), "Please enter a valid Mobile Number of 10 digits.", Toast.LENGTH_LONG).show();
				}
				else if(sAddress.equals("") || sAddress.length() < 5  || sAddress == "" ){
					Toast.makeText(getApplicationContext(), "Please enter a valid Address.", Toast.LENGTH_LONG).show();
				}
				else if(sStateId.equals("") || sStateId == "" || sStateId.equals("Select State")  || sStateId == "Select State" ){
					Toast.makeText(getApplicationContext(), "Please enter a valid State.", Toast.LENGTH_LONG).show();
				}
				else if(sPincode.equals("") || sPincode == "" || sPincode.length() < 6 ){
					Toast.makeText(getApplicationContext(), "Please enter a valid PIN Code of 6 digits.", Toast.LENGTH_LONG).show();
				}
				
				else{
					// A new task is built on each valid submit because an AsyncTask instance can
					// be executed only once.
					ProgressbarAsync pba = new ProgressbarAsync();
			    	pba.execute();
				}
				
				
			}
		});
    }
	
	
protected void savePrefs(){	
		
	    // Writes the submitted name, mobile number, email and SIM serial, along with RegFlag set
	    // to true. These are the keys loadPrefs reads back.
	    appPref = getSharedPreferences(APPPREFS, MODE_PRIVATE); 
		SharedPreferences.Editor edit = appPref.edit();
    	
    	edit.putBoolean("RegFlag", true);
    	edit.putString("Name", sUserName);	
    	edit.putString("MobNum", sMoNo);
    	edit.putString("EMail", sEmailId);
    	edit.putString("IMSI", myIMSI);
    	// commit writes synchronously, so the data is stored before onPostExecute finishes this
    	// screen.
    	edit.commit(); 
		
	}

	protected void loadPrefs(){
		SharedPreferences myPreferences
			= getSharedPreferences(APPPREFS ,MODE_PRIVATE);
		FLAG = myPreferences.getBoolean("RegFlag", FLAG);
		myIMSI = myPreferences.getString("IMSI", "");
		
		// Missing keys come back as "".
		sUserName = myPreferences.getString("Name", "");
    	sMoNo = myPreferences.getString("MobNum", "");
    	sEmailId = myPreferences.getString("EMail", "");
	
	}
	
	/**
	 * Reads the whole stream into memory and closes it in every case. An IOException during
	 * reading keeps whatever text was read before the error.
	 */
	private static String convertStreamToString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();

	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            // A newline is added after every line, so a one-line body "Created" becomes
	            // "Created\n". This is why onPostExecute matches with contains rather than equals.
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	
	
	
		    public boolean validateEmail(String email) {

		          String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@"
		                  + "[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		          Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		          Matcher matcher = pattern.matcher(email);
		          return matcher.matches();
		          
		    }
		    
		    /**
		     * Returns the trimmed-to-empty field text and also stores it in sPhNo, so the return
		     * value and the field agree.
		     */
		    public String getPhoneNo(String data){
				sPhNo = phNo.getText().toString(); 
				
				if(sPhNo == "" || sPhNo.equals("") || sPhNo == null){
					sPhNo = "";
				}
				else{
					sPhNo = sPhNo;
				}
				return sPhNo;	
			}
		    
		    
		    public String getAddress(String data){
		    	sAddress = address.getText().toString(); 
				
				if(sAddress == "" || sAddress.equals("") || sAddress == null){
					sAddress = "";
				}
				else{
					sAddress = sAddress;
				}
				return sAddress;	
			}
		    
		    
		    /**
		     * Works on the sStateId field set by the spinner listener, not on its argument.
		     */
		    public String getStateId(String data){
				if(sStateId == "Select State"  || sStateId.equals("Select State")){
					sStateId = "";
				}
				else{
					sStateId = sStateId;
				}
				return sStateId;	
			}
		    
		    
		    public String getPincode(String data){
		    	sPincode = pincode.getText().toString();
				
				if(sPincode == "" || sPincode.equals("") || sPincode == null){
					sPincode = "";
				}
				else{
					sPincode = sPincode;
				}
				return sPincode;	
			}
		    
		    /**
		     * Inflates custom_spinner for both the closed spinner and its drop-down, putting the
		     * label at the given position into txtSpinnerItem.
		     */
		    private class CustomAdapter extends BaseAdapter{

                public CustomAdapter(Context activityContext , String[] data){
     
                    this.activityContext = activityContext;
                    this.data = data;
     
                }
     
                /**
                 * Selection handling uses the position, not the item or its id, so these
                 * placeholders do not affect sStateId.
                 */
                public Object getItem(int position) {
                    return null;
                }
     
                public long getItemId(int position) {
                    return 0;
                }
     
                public int getCount() {
                    return data.length;
                }
                
                public View getView(int position, View convertView, ViewGroup parent) {
                	

                    // Reuses a recycled row when the spinner offers one and inflates a new row
                    // otherwise.
                    if(convertView == null){
     
                        itemView = new View(activityContext);
                        itemView = getLayoutInflater().inflate(R.layout.custom_spinner, parent, false);
     
                    }
                    else{
                      itemView = convertView;
                    }
     
                    TextView  txtSpinnerItem    =   (TextView)    itemView.findViewById(R.id.txtSpinnerItem);
                    txtSpinnerItem.setText(data[position]);
     
                    return itemView;
     
                }
     
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
     
                    if(convertView == null){
     
                        itemView = new View(activityContext);
                        itemView = getLayoutInflater().inflate(R.layout.custom_spinner, parent, false);
     
                    }
                    else{
                      itemView = convertView;
                    }
     
                    TextView  txtSpinnerItem    =   (TextView)    itemView.findViewById(R.id.txtSpinnerItem);
                    txtSpinnerItem.setText(data[position]);
     
                    return itemView;
                }
     
                Context  activityContext;
                /**
                 * Shared by getView and getDropDownView, and overwritten on every call.
                 */
                View  itemView;
                String[] data = null;
     
            }
		    
		    
		    /**
		     * Runs the registration POST in the background, with a modal dialog shown around it.
		     * Its result is passed through the activity's response field.
		     */
		    private class ProgressbarAsync extends AsyncTask<String, Void, Void>{
		    	/**
		    	 * Created when the task is constructed, so it is tied to the activity that started
		    	 * the submit.
		    	 */
		    	ProgressDialog dialog = new ProgressDialog(RegisterActivity.this); 
		    	@Override
				protected Void doInBackground(String... params) {
					HttpClient httpclient = new DefaultHttpClient();
			         // Sets only the connection timeout, at 10,000 ms.
			         HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
			         JSONObject json = new JSONObject();
			         try {
			            // The base URL comes from the "ServerUrl" preference, falling back to a
			            // built-in default, and "/api/v1/users" is appended to it.
			            HttpPost httppost = new HttpPost(getSharedPreferences(APPPREFS, MODE_PRIVATE).getString("ServerUrl", "https://khoyapaya.gov.in") + "/api/v1/users");
			             json.put("name", sUserName);
			             json.put("mobileNumber", sMoNo);
			             json.put("email", sEmailId);
			             
			             json.put("phoneNumber", sPhNo);
			             json.put("address", sAddress);
			             json.put("stateId", sStateId);
			             json.put("pinCode", sPincode);
			            
			             StringEntity se = new StringEntity( json.toString());  
			            
			            httppost.setHeader("Content-Type", "application/json");
			            
			            httppost.setEntity(se);
			           
			            response = httpclient.execute(httppost); 
			            response.setEntity(new BufferedHttpEntity(response.getEntity())); // read here, off the main thread
			            
			        }catch (Exception e) {
			            e.printStackTrace();
			            // A null response makes onPostExecute show "Please try again."
			            response = null;
			        } finally {
			            // Safe to shut down here because BufferedHttpEntity has already copied the
			            // body into memory.
			            httpclient.getConnectionManager().shutdown();
			        }
					
					return null;
				}
		    	
		    	
		    	@Override
				protected void onPreExecute() {
					
					dialog.setTitle("Processing");
					dialog.setIcon(R.drawable.loginicon);
					dialog.setMessage("Submitting ...");
					// Stops the user from dismissing the dialog while the request is running.
					dialog.setCancelable(false);
					dialog.show();
				
				}
		    	
		    	
		    	@Override
				protected void onPostExecute(Void result) {
					
		    		// The dialog is dismissed before the reply is examined, so it also goes away
		    		// on the error paths.
		    		if(dialog.isShowing()){
						dialog.dismiss();
					}
			        
		        	try {
		        		if(response != null){
		        		InputStream is;
						is = response.getEntity().getContent();
						String lis = null;
						lis = convertStreamToString(is);
						
						// The checks run in order, so a body containing "Created" wins over the
						// other cases. A body matching none of the three shows nothing and leaves
						// the form open.
						if(lis.equals("Created") || lis == "Created" || lis.contains("Created")  ){
							savePrefs();
							finish();
							startActivity(new Intent(getApplicationContext(), Login.class));
						}
						
						else   if(lis.equals("Bad Request") || lis == "Bad Request" || lis.contains("Bad Request") ){
							
							// The screen stays open with the entered data, so the user can correct
							// it and submit again.
							Toast.makeText(getApplicationContext(),"Please try again.",Toast.LENGTH_LONG).show();
							
						}
						else   if(lis.equals("Conflict") || lis == "Conflict" || lis.contains("Conflict") ){
							// Sends the user to Login without saving preferences, because the
							// server already has this user.
							Toast.makeText(getApplicationContext(),"User already registered, please login.",Toast.LENGTH_LONG).show();
							finish();
							startActivity(new Intent(getApplicationContext(), Login.class));
						}
						
					} else {
						// Covers timeouts and other exceptions from doInBackground.
						Toast.makeText(getApplicationContext(),"Please try again.",Toast.LENGTH_LONG).show();
					}
					} catch (IllegalStateException e) {
						// Errors while reading the body are only printed, and the form stays on
						// screen.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
		        	
			        
				}
		    	
		    }
	
}
