/*
 * Settings screen that copies session and account values from its launch extras into fields and
 * hands them on, through getBundleResult, to whichever screen it opens next. The logout button and
 * the system back key both open IndexActivity with those values, while the home and back buttons
 * only show a Coming Soon dialog. Two AsyncTasks POST the start and limit fields to a given URL on
 * a worker thread. GrabURL parses an AccountList JSON array into listData and opens
 * BalanceActivity, and GrabURLLogout reads logoutStatusMsg and opens SplashActivity.
 * getConnectivityStatus reports the active network as 0, 1 or 2.
 */
package arc.pay.peringandoor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import arc.pay.propertiespath.ConfigUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsIndexActivity extends AppCompatActivity {

	/**
	 * findViewById returns null when the layout lacks an id, so each listener is attached only
	 * after a null check.
	 */
	ImageButton logout,back,home;
	TextView label;
    /**
     * Set once in onCreate; stays null if reading any of the three properties throws, because the
     * concatenation is assigned only after all of them succeed.
     */
    String urlPath;
    
    private WebView webview;
    /**
     * Both tasks send these as the start and limit form fields. Nothing in this class changes
     * them, so every request sends start=0 and limit=109999000.
     */
    int start=0, limit = 109999000;
    /**
     * Holds the most recently parsed response; both tasks assign it from their worker threads.
     */
    JSONObject jObj=null;
    /**
     * Each successful GrabURL response appends one inner list of account strings. Nothing here
     * clears it, so a second response adds a second entry instead of replacing the first. The
     * whole list goes to BalanceActivity as the listData extra.
     */
    ArrayList<ArrayList<String>> listData = new ArrayList<ArrayList<String>>();

	/**
	 * Filled from the launch extras and passed back out unchanged by getBundleResult; an absent
	 * key leaves its field null.
	 */
	String actNum, bankCode, balanceAmt, creditActName ;
	String userName, UserId, Password, ProdType;
	
	/**
	 * customerId alone starts as an empty string, but the extras read overwrites it, with null if
	 * its key is absent.
	 */
	String custId, category, customerId = "";
	String LoginOption;



	
	
   	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ftindexscreen);  

        logout = (ImageButton) findViewById(R.id.logoutButton);
        back = (ImageButton) findViewById(R.id.backButton);
        home = (ImageButton) findViewById(R.id.homeButton);

        try {
       	 // The address is the HTTP_CONTEXT property directly followed by the server address, then
       	 // a colon and the port. On any exception only the stack trace is printed and urlPath
       	 // keeps its earlier value.
       	 this.urlPath = ConfigUtil.getProperty("HTTP_CONTEXT",getApplicationContext())+ConfigUtil.getProperty("PERINGANDOOR_SERVER_ADDRESS",getApplicationContext())+":"+ConfigUtil.getProperty("APP_PORT_ADDRESS",getApplicationContext());
 	 } catch (Exception e1) {
 		e1.printStackTrace();
 	 }
      	
        Bundle b = getIntent().getExtras();
		// listData is created at its declaration, so only the presence of extras decides this
		// branch; without extras every field keeps its initial value.
		if (b != null && listData != null) {
            System.out.println("if condition");

			// Several keys are read more than once and the last read wins, so LoginOption and
			// custId finally come from the plain getString calls at the end of this block.
			actNum = b.getString("actNum");
			bankCode = b.getString("bankCode");
			Password = b.getString("Password");
			LoginOption = b.getString("LoginOption");
			custId = b.getString("custId");
			balanceAmt = b.getString("balance");
			creditActName = b.getString("creditActName");
			userName = b.getString("UserName");
			UserId = b.getString("UserId");
			Password = b.getString("Password");
			ProdType = b.getString("ProdType");
			LoginOption = (String) getIntent().getSerializableExtra("LoginOption");
			custId = (String) getIntent().getSerializableExtra("custId");
			customerId = b.getString("customerId");
 			category = b.getString("category");

			userName = b.getString("UserName");
			UserId = b.getString("UserId");
			Password = b.getString("Password");
			LoginOption = b.getString("LoginOption");
			custId = b.getString("custId");
        }
		
		System.out.println("IndexActivity UserId : " + UserId + " userName : " + userName);

        	if(logout != null) {
        		logout.setOnClickListener(new View.OnClickListener() {
        			public void onClick(View view) {
        				
        				Intent _intent = new Intent(Intent.ACTION_MAIN);
			            _intent.addCategory(Intent.CATEGORY_HOME);
			            _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            
			            // Opens IndexActivity with the current values; unlike onBackPressed, this
			            // listener does not call finish.
			            Intent i = new Intent(getApplicationContext(), IndexActivity.class);
			    		i.putExtras(getBundleResult());
			    		startActivity(i);

		            } });
		     }
        	
        	if(home != null) {
        		home.setOnClickListener(new View.OnClickListener() {
        			public void onClick(View view) {
        				
        				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsIndexActivity.this);
 						// Not cancelable, so the dialog closes only through its Ok button.
 						alertDialogBuilder.setCancelable(false);
 						alertDialogBuilder.setMessage("Coming Soon");
 						alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
 							
 							@Override
 							public void onClick(DialogInterface dialog, int which) {
 								
 								dialog.cancel();
 								
 							}
 						});
 						alertDialogBuilder.create().show();
		            } });
		     }

        	// The back image button shows the same Coming Soon dialog as home; only the system
        	// back key returns to IndexActivity.
        	if(back != null) {
        		back.setOnClickListener(new View.OnClickListener() {
        			public void onClick(View view) {
        				
        				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsIndexActivity.this);
 						alertDialogBuilder.setCancelable(false);
 						alertDialogBuilder.setMessage("Coming Soon");
 						alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
 							
 							@Override
 							public void onClick(DialogInterface dialog, int which) {
 								
 								dialog.cancel();
 								
 							}
 						});
 						alertDialogBuilder.create().show();
		            } });
		     }
     }
   	

	 /**
	  * An AsyncTask instance can execute only once, so each call builds a fresh GrabURL. AsyncTask
	  * expects to be created and executed on the UI thread.
	  */
	 public void grabURL(String url) {
	        new GrabURL().execute(url);
	  }
	  
	 @Override
	 public void onBackPressed() {
		// finish only marks this activity to close once the callback returns, so the startActivity
		// below still launches IndexActivity with the saved values. super.onBackPressed is not
		// called, so the default back handling does not run.
		finish();
         Intent _intent = new Intent(Intent.ACTION_MAIN);
         _intent.addCategory(Intent.CATEGORY_HOME);
         _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         
         Intent i = new Intent(this, IndexActivity.class);
 		i.putExtras(getBundleResult());
         startActivity(i); 		 
	 }

  	 public void grabURLLogout(String url) {
         new GrabURLLogout().execute(url);
 	}  
   	 /**
   	  * Logout request: on a 200 response whose JSON has logoutStatusMsg, it closes this screen and
   	  * opens SplashActivity. Every failure only sets error for onPostExecute.
   	  */
   	 private class GrabURLLogout extends AsyncTask<String, Void, String> {
   		 
         private final HttpClient httpclient = new DefaultHttpClient();
         private String content; 
         private boolean error = false;
         private ProgressDialog dialog = new ProgressDialog(SettingsIndexActivity.this);
         HttpResponse response;
         /**
          * 300 * 1000 ms is a 5 minute connect timeout. WAIT_TIMEOUT's 3000 * 1000 ms is 50
          * minutes, used both for socket reads and for waiting on a pooled connection.
          */
         private static final int REGISTRATION_TIMEOUT = 300 * 1000;
         private static final int WAIT_TIMEOUT = 3000 * 1000;
         /**
          * These are the client's own parameters, so the setters in doInBackground act directly on
          * this client.
          */
         final HttpParams httpParameters  = httpclient.getParams();
             protected void onPreExecute() {
            // NOTE: You can call UI Element here.
        	 dialog.setMessage("Please wait...Session getting expired...");
               dialog.show();  
               }
             
             protected String doInBackground(String... urls) {
            	 
             	 
                 try {
                         String URL = urls[0];
                         
                  		 HttpConnectionParams.setConnectionTimeout(httpParameters, REGISTRATION_TIMEOUT);
                  		 HttpConnectionParams.setSoTimeout(httpParameters, WAIT_TIMEOUT);
                  		 ConnManagerParams.setTimeout(httpParameters, WAIT_TIMEOUT);
                 
                         HttpPost httppost = new HttpPost(URL); 
                         List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                         nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(start)));
                         nameValuePairs.add(new BasicNameValuePair("limit",String.valueOf( limit)));
        
                         httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            			 response = httpclient.execute(httppost);
            			 
            			 StatusLine statusLine = response.getStatusLine();
          		         int statusCode = statusLine.getStatusCode();

                         if(statusCode == HttpStatus.SC_OK){
                             HttpEntity entity = response.getEntity();
                             InputStream content = entity.getContent();
                             
                            if (content != null) {
                                StringBuilder builder = new StringBuilder();
                                
                                BufferedReader reader = new BufferedReader(
                                        new InputStreamReader(content, "iso-8859-1"), 8);
                                String line = null;
                    
                                while ((line = reader.readLine()) != null) {
                                    builder.append(line).append("\n");
                                }

                                content.close();
                                String result = builder.toString();
            
      		            	  // A body that is not a JSON object throws here, and a missing
      		            	  // logoutStatusMsg throws in getString. Both land in the catch below
      		            	  // and set error without navigating.
      		            	  jObj = new JSONObject(result);
			            	  // doInBackground runs on a worker thread, so finishing and starting
			            	  // SplashActivity are posted to the main looper.
			            	  final Handler handler = new Handler(Looper.getMainLooper());
				      			String logoutStatus = jObj.getString("logoutStatusMsg").toString();
				      			System.out.println("logoutStatusMsg : "+ logoutStatus);
			            	
 								handler.post(new Runnable() {					
				                      public void run() {
				                    	  
			      					finish();
			      			         Intent _intent = new Intent(Intent.ACTION_MAIN);
			      			         _intent.addCategory(Intent.CATEGORY_HOME);
			      			         _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			      			         Intent i = new Intent(getApplicationContext(), SplashActivity.class);
									 startActivityForResult(i, 0);
				   		   			  }
			   		   			});
                            } else {
                            	// Reached when a 200 response has no content stream; the
                            	// IOException thrown here is caught below and turned into the
                            	// error flag.
                            	System.out.println("else getStatusCode : "+statusCode);
                                Log.w("HTTP1:", statusLine.getReasonPhrase());
                                response.getEntity().getContent().close();
                                throw new IOException(statusLine.getReasonPhrase());
                            }
                    } else {
                    	// A non-200 status is only flagged; unlike GrabURL, this task does not
                    	// open SplashActivity for it.
                    	error = true;
                    }
            }
            catch (Exception e) {
                    	error = true;
            }
            return content;
          }

         /**
          * AsyncTask calls this instead of onPostExecute after a cancel. Nothing inside this task
          * calls cancel, so it runs only when the task is cancelled from outside.
          */
         protected void onCancelled() { 
        	 dialog.dismiss();
 			Toast toast = Toast.makeText(getApplicationContext(), "Error connecting to Server", Toast.LENGTH_LONG);
 			// Places the toast at the top of the screen, offset 25 px right and 400 px down.
 			toast.setGravity(Gravity.TOP, 25, 400); 
 			toast.show();
       	 }
 		@Override
         protected void onPostExecute(String content) {         
           dialog.dismiss();
        
           // The returned string is ignored; only the error flag decides whether the fixed message
           // appears.
           if (error) {
        		
        	   Toast toast = Toast.makeText(getApplicationContext(), "Error connecting to Server", Toast.LENGTH_LONG);
      			toast.setGravity(Gravity.TOP, 25, 400); 
      			toast.show();
                
           } 
 		} 
   	 }	 

  	 /**
  	  * Account request: on a 200 JSON reply it may collect the accounts and open BalanceActivity.
  	  * On any other status it opens SplashActivity and then fails.
  	  */
  	 private class GrabURL extends AsyncTask<String, Void, String> 
     {
   		 
         private final HttpClient httpclient = new DefaultHttpClient();
         private String content; 
         private boolean error = false;
         private ProgressDialog dialog = new ProgressDialog(SettingsIndexActivity.this);
         
         HttpResponse response;
         private static final int REGISTRATION_TIMEOUT = 300 * 1000;
         private static final int WAIT_TIMEOUT = 3000 * 1000;
         final HttpParams httpParameters  = httpclient.getParams();
             protected void onPreExecute() {
            // NOTE: You can call UI Element here.
        	 
               dialog.setMessage("Please wait...getting data...");
               dialog.show();
               }
             
           // Call after onPreExecute method
             protected String doInBackground(String... urls) {
            	 
             	
                 try {
                	 
                         String URL = urls[0];
                         
                  		 HttpConnectionParams.setConnectionTimeout(httpParameters, REGISTRATION_TIMEOUT);
                  		 HttpConnectionParams.setSoTimeout(httpParameters, WAIT_TIMEOUT);
                  		 ConnManagerParams.setTimeout(httpParameters, WAIT_TIMEOUT);
                 
                         HttpPost httppost = new HttpPost(URL); 
                         List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                         nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(start)));
                         nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        
                         httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            			 response = httpclient.execute(httppost);
            			 
            			 StatusLine statusLine = response.getStatusLine();
          		         int statusCode = statusLine.getStatusCode();

                         if(statusCode == HttpStatus.SC_OK){
                             HttpEntity entity = response.getEntity();
                             InputStream content = entity.getContent();
                             
                            /*
                             * If AccountList and Username are both non-empty,
                             * the accounts are passed on to the balance screen.
                             */
                            if (content != null) {
                                StringBuilder builder = new StringBuilder();
                                
                                BufferedReader reader = new BufferedReader(
                                        new InputStreamReader(content, "iso-8859-1"), 8);
                                String line = null;
                    
                                while ((line = reader.readLine()) != null) {
                                    builder.append(line).append("\n");
                                }

                                content.close();
                                String result = builder.toString();
                                
          		            	  // An empty or non-object body throws JSONException here, before
          		            	  // the length check, and the final catch turns it into an error
          		            	  // and a cancel.
          		            	  jObj = new JSONObject(result);
          		            	  
          		            	  	if(builder.toString().length()> 0 ) { 
          		            		  // A missing key makes getString throw on this line, outside
          		            		  // the inner tries, so the final catch handles it.
          		            		  if(jObj.getString("AccountList").length() > 0 && jObj.getString("Username").length() > 0 ){
		                                try {
	                            		        	System.out.println("jObj AccountList : "+ jObj.getString("AccountList"));
	                            	 		        	 try {
	                            		        		 ArrayList<String> list = new ArrayList<String>();
	                		            		     		JSONArray jArray = jObj.getJSONArray("AccountList");
	                		            		        	// Example: AccountList ["A1","A2"] yields list [A1,
	                		            		        	// A2], added as one entry, so a first success leaves
	                		            		        	// listData as [[A1, A2]]. Non-string elements are
	                		            		        	// stored as their toString text.
	                		            		        	for (int i = 0; i < jArray.length(); i++) {
	                		            		        		 list.add(jArray.get(i).toString());
	                		     		        		     	System.out.println("PopupLoginActivity listdata 1 : "+ list );
	                		            		        		}
	                	                		        	 listData.add(list);
	                            		        		 } catch (JSONException e) {
	                            		        		 e.printStackTrace();
	                            	 		        	 }
                            		        		 
	                            		        	 System.out.println("jObj AccountList : "+ jObj.getString("AccountList"));
	                            		          
	                            		          // The accounts travel as the Serializable listData
	                            		          // extra, alongside the values this screen received;
	                            		          // the settings screen then finishes.
	                            		          Intent ModuleIntent = new Intent(getApplicationContext() , BalanceActivity.class);
	                            				  ModuleIntent.putExtra("listData", listData);
	                            				  ModuleIntent.putExtras(getBundleResult());
	                            		          startActivity(ModuleIntent);
	                            		          finish();									       
	                            			
                            		        	} catch (JSONException e) {
                                                Log.e("JSON Parser", "Error parsing data " + e.toString());
                                        }
                            		  }
          		            	  }  
                            } else {
                        		/********* Error Handler ************/
                        		cancel(true);
                        	}
                    }else{
                    	// A non-200 status first opens SplashActivity and finishes this screen,
                    	// then throws so the IOException catch records the reason phrase, sets
                    	// error and cancels.
                    	Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class);
                    	startActivity(splashIntent);
                    	finish();
                    	System.out.println("else getStatusCode : "+statusCode);
                        Log.w("HTTP1:", statusLine.getReasonPhrase());
                        response.getEntity().getContent().close();
                        throw new IOException(statusLine.getReasonPhrase());
                    	}
            		
            		
            }
            catch (ClientProtocolException e) {
                    	// Each handler stores the exception message as the result, sets error and
                    	// cancels. The two specific types must come before the final catch,
                    	// because Exception would also match them.
                    	Log.w("HTTP2:", e);
                    	content = e.getMessage();
                    	error = true;
                        cancel(true);
            } catch (IOException e) {
                    	Log.w("HTTP3:", e);
                    	content = e.getMessage();
                    	error = true;
                        cancel(true);
            } 
                 catch (Exception e) {
                    	Log.w("HTTP4:", e);
                    	content = e.getMessage();
                    	error = true;
                        cancel(true);
            }
            return content;
          }
 	   		
         /**
          * Every failure path in doInBackground, including a missing content stream, calls
          * cancel(true). So failures end here with the fixed server message, not in onPostExecute.
          */
         protected void onCancelled() { 
        	 dialog.dismiss();
 			Toast toast = Toast.makeText(getApplicationContext(), "Error connecting to Server", Toast.LENGTH_LONG);
 			toast.setGravity(Gravity.TOP, 25, 400); 
 			toast.show();
       	 }

 	   // Call after doInBackground method  @param String fetchData
 		@Override
         protected void onPostExecute(String fetchData) {         
           /************ Dismiss dialog *****************/
           dialog.dismiss();
        
           if (error) {
        		
        	   Toast toast = Toast.makeText(getApplicationContext(), fetchData, Toast.LENGTH_LONG);
      			toast.setGravity(Gravity.TOP, 25, 400); 
      			toast.show();
                
           } 
 		} 
     }	 

  	/**
  	 * Builds the extras for the next screen. A repeated put overwrites its key with the same
  	 * value, so the bundle holds 13 keys. balanceAmt goes under balance, the key onCreate reads,
  	 * and Password is stored again as custPwd. Null fields are stored as null values.
  	 */
  	private Bundle getBundleResult() {
		Bundle _data = new Bundle();

		_data.putString("UserName", userName);
		_data.putString("UserId", UserId);
		_data.putString("Password", Password);
		_data.putString("ProdType", ProdType);
		_data.putString("custId", custId);
		_data.putString("LoginOption", LoginOption);

		_data.putString("UserName", userName);
		_data.putString("UserId", UserId);
		_data.putString("Password", Password);
		_data.putString("ProdType", ProdType);
		_data.putString("custId", custId);
		_data.putString("LoginOption", LoginOption);

		_data.putString("actNum", actNum);
		_data.putString("bankCode", bankCode);
		_data.putString("balance", balanceAmt);
		_data.putString("creditActName", creditActName);
		_data.putString("category", category);
		_data.putString("custPwd", Password);
		_data.putString("customerId", customerId);
		_data.putString("UserName", userName);
		_data.putString("UserId", UserId);
		_data.putString("Password", Password);
		_data.putString("ProdType", ProdType);
		_data.putString("custId", custId);
		_data.putString("UserName", userName);
		_data.putString("UserId", UserId);
		_data.putString("Password", Password);
		_data.putString("ProdType", ProdType);
		_data.putString("custId", custId);
		_data.putString("LoginOption", LoginOption);

		_data.putString("actNum", actNum);
		_data.putString("bankCode", bankCode);
		_data.putString("creditActName", creditActName);
		_data.putString("category", category);
		_data.putString("custPwd", Password);
		_data.putString("LoginOption", LoginOption);
		_data.putString("customerId", customerId);
		return _data;
	}
   	
   	
    /**
     * Returns 1 for Wi-Fi, 2 for mobile and 0 otherwise. For mobile, the first test fails and sets
     * 0, then the second sets 2. A connected network of any other type leaves message empty, so it
     * returns 0 with no toast.
     */
    public int getConnectivityStatus() {
		String message = "";
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which takes the No
		// internet branch and its toast.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		int status = 0;

		if (networkInfo != null) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				message = "You are connected to a WiFi Network";
				status = 1;
			} else
				status = 0;
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				message = "You are connected to a Mobile Network";
				status = 2;
			}
		} else {
			message = "No internet Connectivity";
			status = 0;
		}
		if (message.length() > 0)
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
		return status;
    }
}
