/*
 * Runs a menu screen that reads session values from its launching intent into fields and forwards
 * them, through getBundleResult, to whichever screen it opens next. One button opens
 * FTOwnBranchActivity, two show a "Coming Soon" dialog, and the back button, home button and
 * system back key all reopen IndexActivity. Logout first checks connectivity, asks for
 * confirmation, then posts to the server on a GrabURLLogout background task. GrabURL posts for an
 * account list and opens BalanceActivity with it. Both tasks build their requests from urlPath, so
 * onCreate must have assembled that server base first.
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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class FTIndexActivity extends AppCompatActivity {
	/**
	 * Paging values sent as the "start" and "limit" form fields by both background tasks.
	 */
	int start = 0;
	int limit = 	109999000;
	/**
	 * Holds the last JSON reply parsed by GrabURL; it is written on the background thread.
	 */
	JSONObject jObj=null;
	/**
	 * Each GrabURL success appends one inner list of account strings, and the whole outer list is
	 * passed on to BalanceActivity.
	 */
	ArrayList<ArrayList<String>> listData = new ArrayList<ArrayList<String>>();
	/**
	 * Server base address, built once in onCreate and then extended by request paths.
	 */
	String urlPath="";
	ImageButton LogoutButton;  
	ImageButton backButton;
	ImageButton homeButton;
	ImageButton betweenAct;
	ImageButton betweenBrAct;
	ImageButton betweenOtherBankAct;
	private WebView webview;
	
	String UserId;
	String Password;
	TextView label;  
	String customerId="";
	String userName;
	String custId;
	String actNum;
	String LoginOption;
	String bankCode;
	String balance;
	String ProdType;
	String category;
	String custPwd;
	String creditActName;
	String selectedStore;
	String customerName;
	
 	@Override
	public void onCreate(Bundle savedInstanceState)
	 {
		super.onCreate(savedInstanceState );	    
		// The window feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    WindowManager.LayoutParams.FLAG_FULLSCREEN);		 
	    setContentView(R.layout.ftindexscreen);   
	    LogoutButton =(ImageButton)findViewById(R.id.logoutButton); 
	    backButton =(ImageButton)findViewById(R.id.backButton);
	    homeButton =(ImageButton)findViewById(R.id.homeButton);
	    betweenAct =(ImageButton)findViewById(R.id.betweenAct);
	    betweenBrAct =(ImageButton)findViewById(R.id.betweenBrAct);
	    betweenOtherBankAct =(ImageButton)findViewById(R.id.betweenOtherBankAct);
	    try {
			// The three properties are joined as scheme, host, ":" and port. If any lookup throws,
			// the assignment never happens and urlPath stays empty.
			urlPath += ConfigUtil.getProperty("HTTP_CONTEXT", getApplicationContext())+ConfigUtil.getProperty("PERINGANDOOR_SERVER_ADDRESS", getApplicationContext())+":"+ConfigUtil.getProperty("APP_PORT_ADDRESS", getApplicationContext()); 
		}catch (Exception e) {
			e.printStackTrace();
		}
	    Bundle Bund = getIntent().getExtras();	
	    // Extras arrive only when another screen passed session data; without them every session
	    // field stays at its default.
	    if(Bund!=null && listData!=null)
	    {		    	
	    	userName = Bund.getString("UserName");
	    	UserId = Bund.getString("UserId");
			Password = Bund.getString("Password");
			LoginOption = Bund.getString("LoginOption");
			
			custId = Bund.getString("custId");
			actNum=Bund.getString("actNum");
			bankCode=Bund.getString("bankCode");
			balance=Bund.getString("balance");
			creditActName=Bund.getString("creditActName");
			category=Bund.getString("category");
			// These later reads replace the values read from "Password" and "UserId" above, so the
			// custPwd and custId extras win whenever both are present.
			Password=Bund.getString("custPwd");
			UserId=Bund.getString("custId");
			selectedStore=Bund.getString("selectedStore");
			customerId= Bund.getString("customerId");
			customerName= Bund.getString("customerName");
	    }
	    
	    
	    if(betweenAct!=null)
	    {
	    	betweenAct.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{ 
					 // Closes this screen and opens FTOwnBranchActivity with the same session
					 // values, so that screen can keep passing them along.
					 finish();
					 Intent start_ = new Intent(Intent.ACTION_MAIN);
					 start_.addCategory(Intent.CATEGORY_HOME);
					 start_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					 Intent createIntent = new Intent(FTIndexActivity.this,FTOwnBranchActivity.class);
					 createIntent.putExtras(getBundleResult());	
					 
					 startActivityForResult(createIntent,0);
				}        
			});
	    }	
	    
	   if(betweenBrAct!=null)
	   {
		   betweenBrAct.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{ 					 
					AlertDialog.Builder builder = new AlertDialog.Builder(FTIndexActivity.this);
					// Non-cancelable, so only the Ok button dismisses this notice.
					builder.setCancelable(false);	
					builder.setMessage("Coming Soon");							
							 
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id){										 
							dialog.cancel();									
							
						}
					});							
					builder.create().show();
				}        
			});
	   }	
	   
	   if(betweenOtherBankAct!=null)
	   {
		   betweenOtherBankAct.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{ 
					AlertDialog.Builder builder = new AlertDialog.Builder(FTIndexActivity.this);
					// Same non-cancelable "Coming Soon" notice as the previous button.
					builder.setCancelable(false);	
					builder.setMessage("Coming Soon");							
							 
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id){										 
							dialog.cancel();									
							
						}
					});							
					builder.create().show();									 
				}         
			});
	   }
	    
	    if(LogoutButton!=null)
		 {
			// Copies the base address into a final local so the nested click handlers can capture
			// it.
			final String finalUrlPath = urlPath; 

			LogoutButton.setOnClickListener(new View.OnClickListener()
			 {
				 public void onClick(View view)
				 { 
					 // Any nonzero status counts as connected. With no usable network the screen
					 // just closes and no logout request is sent.
					 if(getConnectivityStatus() != 0) 
	                 {			 						
						 AlertDialog.Builder builder = new AlertDialog.Builder(FTIndexActivity.this);
						 builder.setCancelable(false);
						 builder.setMessage("Are you sure want to Logout?");
						 builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog, int id) {										 
								 try{
									 String url = finalUrlPath+"/ttlite/ReportServlet?entity=Login&action=Check&MOBILE_APP=MOBILE_APP"+"&MOBILE_LOGOUT=MOBILE_LOGOUT";
									 grabURLLogout(url);	
								 }
								 catch(Exception e)
								 {
									 e.printStackTrace();
								}
							 }
						});
						builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {								 
								dialog.cancel();
							}
						});		
						builder.create().show();			
	                }						
					else
					{
						finish();
					} 
				
				 }        
			 });
		 } 
	    
	    if(backButton!=null)
		 {
			 backButton.setOnClickListener(new View.OnClickListener()
			 {
				 public void onClick(View view)
				 { 
					 
					 // Closes this screen and reopens IndexActivity with the session values, the
					 // same path used by the home button and the system back key.
					 finish();						  
					 Intent startint = new Intent(Intent.ACTION_MAIN);
					 startint.addCategory(Intent.CATEGORY_HOME);
					 startint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);						
					 Intent createIntent = new Intent(FTIndexActivity.this,IndexActivity.class);							
					 createIntent.putExtras(getBundleResult());
					 startActivity(createIntent);
						 
				 }        
			 });
		 }
	    
	    if(homeButton!=null)
		 {
			 homeButton.setOnClickListener(new View.OnClickListener()
			 {
				 public void onClick(View view)
				 { 					 
					 finish();						  
					 Intent startint = new Intent(Intent.ACTION_MAIN);
					 startint.addCategory(Intent.CATEGORY_HOME);
					 startint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);					
					 Intent createIntent = new Intent(FTIndexActivity.this,IndexActivity.class);							
					 createIntent.putExtras(getBundleResult());
					 startActivity(createIntent); 						 
				 }        
			 });
		 }
	  
	 }
	 	 
	 /**
	  * Logs the target URL, then starts a fresh GrabURL task; AsyncTask instances run only once,
	  * so each call needs a new task.
	  */
	 public void grabURL(String url) 
	 {   
		 Log.v("Android Spinner JSON Data Activity", url);
		 new GrabURL().execute(url);
	 }
	 
	 private class GrabURL extends AsyncTask<String, Void, String>
	 {		    	
		 /**
		  * Each task owns its own client, and these parameters are tuned in doInBackground before
		  * the request runs.
		  */
		 private final HttpClient httpclient = new DefaultHttpClient(); 
		 final HttpParams params = httpclient.getParams();
		 HttpResponse response;
		 private String content = null;
		 private boolean error = false;
		 private ProgressDialog dialog = new ProgressDialog(FTIndexActivity.this);
		 /**
		  * The connect timeout is 5 * 60 * 1000 = 300000 ms (five minutes). The socket and
		  * connection-manager waits are 50 * 60 * 1000 = 3000000 ms (fifty minutes).
		  */
		 private static final int REGISTRATION_TIMEOUT = 5 * 60 * 1000;
		 private static final int WAIT_TIMEOUT = 50 * 60 * 1000;
		     
		 /**
		  * Runs on the UI thread before doInBackground, so the progress dialog is visible for the
		  * whole request.
		  */
		 protected void onPreExecute()
		 {
			 this.dialog.setMessage("Please wait...getting data...");
			 this.dialog.show();
		}
		     
		 @Override
		 protected String doInBackground(String... uri) 
		 {		    
			 try { 				   
				 String urlPath = uri[0];
			     HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
			     HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
			     ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
			     HttpPost httppost = new HttpPost(urlPath);		
				 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);				
				 // The body is form-encoded, e.g. start=0&limit=109999000.
				 nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(start)));
				 nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));
				 httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				 response = httpclient.execute(httppost);			 
				 StatusLine statusLine = response.getStatusLine();
				 if(statusLine.getStatusCode() == HttpStatus.SC_OK)
				 {						 
					 InputStream inputStream = response.getEntity().getContent();				
					 if(inputStream !=null)
					 {
						StringBuilder sBuilder = new StringBuilder(); 
						// Reads the body as ISO-8859-1 line by line and ends each line with "\n"
						// before the JSON is parsed.
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
						String line = null;
						while ((line = reader.readLine()) != null)
						{
							sBuilder.append(line).append("\n");
						}
						inputStream.close();
						String result = sBuilder.toString();							 
						jObj = new JSONObject(result);
						
						// getString throws when "AccountList" or "Username" is missing. That
						// exception skips the inner try and reaches the general catch below, which
						// cancels the task.
						if(sBuilder.toString().length()>0 && jObj.getString("AccountList").length()>0 && jObj.getString("Username").length()>0)
						{
							try
							{		
								// Each array element is converted with toString, so nested objects
								// become JSON text in the list.
								JSONArray array = jObj.getJSONArray("AccountList");
								ArrayList<String> accounts = new ArrayList<String>();
								int count =array.length();
								for(int i=0;i<count;i++)
								{
									accounts.add(array.get(i).toString());
								}
								listData.add(accounts);								
								finish();
								Intent createIntent = new Intent(getApplicationContext(),BalanceActivity.class);		
								createIntent.putExtra("listData",listData);
								createIntent.putExtras(getBundleResult());
								startActivity(createIntent);
							} 
							catch (JSONException e) {  					
								Log.e("JSON Parser", "Error parsing data " + e.toString());          
							} 
						}else
						{							 
							finish();
							 Intent createIntent = new Intent(getApplicationContext(),SplashActivity.class);		
							 startActivity(createIntent);  								
						} 
						 
					 }
					 else
					 {
						 // A 200 reply with no content stream cancels the task, so onCancelled
						 // shows the connection error.
						 cancel(true);	 					 
					 }
					 
				 }else
				 {
					 // A non-200 status sends the user to SplashActivity, then throws. The
					 // IOException catch below turns that into an error flag and a cancel.
					 finish();
					 Intent createIntent = new Intent(getApplicationContext(),SplashActivity.class);		
					 startActivity(createIntent);
					 
					 Log.w("HTTP1:", statusLine.getReasonPhrase()); 				 
					 response.getEntity().getContent().close();
					 throw new IOException(statusLine.getReasonPhrase());
				 }	
			} catch (ClientProtocolException e)
			{	    	 
				 Log.w("HTTP2:", e);
				 // Every failure keeps the exception message as the task result, marks the error
				 // and cancels the task.
				 content = e.getMessage();
				 error = true;
				 cancel(true);
			} catch (IOException e)
			{	    	 
				 Log.w("HTTP3:", e);
				 content = e.getMessage();
				 error = true;
				 cancel(true);
			} catch (Exception e)
			{      	
				 Log.w("HTTP4:", e);
				 content = e.getMessage();
				 error = true;
				 cancel(true);
			}
			// On success this is still null, because content is only set by the catch blocks.
			return content;
		 }		     
		 
	     @Override
	     protected void onCancelled()
	     {		
	    	dialog.dismiss();
   	        Toast toast = Toast.makeText(FTIndexActivity.this, "Error connecting to Server", Toast.LENGTH_LONG);
  	        toast.setGravity(Gravity.TOP, 25, 400);
   	        toast.show();		    	
	     }
	     
	     @Override
	     protected void onPostExecute(String content)
	     {
	    	 dialog.dismiss();
		     if (error)
		     {
	    	        Toast toast = Toast.makeText(FTIndexActivity.this, content, Toast.LENGTH_LONG);
	    	        toast.setGravity(Gravity.TOP, 25, 400);
	    	        toast.show();
		     }
	     }
    }
	 
	 @Override
	 public void onBackPressed() 
	 {
		// Replaces the default back behaviour: closes this screen and reopens IndexActivity with
		// the session values instead of returning to the previous activity.
		finish();
		Intent startint = new Intent(Intent.ACTION_MAIN);
		startint.addCategory(Intent.CATEGORY_HOME);
		startint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		
		Intent startActivity = new Intent(getApplicationContext(),IndexActivity.class);		
		startActivity.putExtras(getBundleResult());
		startActivity(startActivity);	  	   
	}
		
	 public void grabURLLogout(String url) 
	 {   
		 // The logout request carries the password, so it is not logged
		 Log.v("Android Spinner JSON Data Activity", "Logout request");
		 new GrabURLLogout().execute(url);
	 }
	 
	 private class GrabURLLogout extends AsyncTask<String, Void, String>
	 {		    	
		 private final HttpClient httpclient = new DefaultHttpClient(); 
		 final HttpParams params = httpclient.getParams();
		 HttpResponse response;
		 private String content = null;
		 private boolean error = false;
		 private ProgressDialog dialog = new ProgressDialog(FTIndexActivity.this);
		 private static final int REGISTRATION_TIMEOUT = 5 * 60 * 1000;
		 private static final int WAIT_TIMEOUT = 50 * 60 * 1000;
		     
		 protected void onPreExecute()
		 {
			 // The progress message shown while the logout request is in flight.
			 this.dialog.setMessage("Please wait...Session getting expired...");
			 this.dialog.show();
		}
		     
		 @Override
		 protected String doInBackground(String... uri) 
		 {		    
			 try { 				   
				 String urlPath = uri[0];
			     HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
			     HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
			     ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
			     HttpPost httppost = new HttpPost(urlPath);		
				 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);				
				 nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(start)));
				 nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));
				 // String.valueOf on a null field sends the text "null" rather than omitting the
				 // field.
				 nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(UserId)));
				 nameValuePairs.add(new BasicNameValuePair("password", String.valueOf(Password)));
				 httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				 response = httpclient.execute(httppost);			 
				 StatusLine statusLine = response.getStatusLine();
				 // Only a successful response closes the screen; the body is not read
				 if(statusLine.getStatusCode() == HttpStatus.SC_OK)
				 {						 
					 if(response.getEntity().getContent() == null)
					 {
						 Log.w("HTTP1:", statusLine.getReasonPhrase()); 				 
						 response.getEntity().getContent().close();
						 throw new IOException(statusLine.getReasonPhrase());
					 }
					 // A 200 reply closes this screen.
					 finish();
				 }
				 else
				 {
					 // Any non-200 status or thrown exception only sets the error flag without
					 // cancelling, so onPostExecute runs and shows the fixed connection-error
					 // toast.
					 error = true;
				 }
			} catch (Exception e)
			{	    	 
				 error = true;
			}
			// Always null here; the logout result is carried only by the error flag and by whether
			// the screen finished.
			return content;
		 }		     
		 
	     @Override
	     protected void onCancelled()
	     {		
	    	dialog.dismiss();
   	        // Uses the application context for the toast, so it can still appear after the
   	        // activity has finished.
   	        Toast toast = Toast.makeText(FTIndexActivity.this.getApplicationContext(), "Error connecting to Server", Toast.LENGTH_LONG);
  	        toast.setGravity(Gravity.TOP, 25, 400);
   	        toast.show();		    	
	     }
	     
	     @Override
	     protected void onPostExecute(String content)
	     {
	    	 dialog.dismiss();
		     if (error)
		     {
	    	        Toast toast = Toast.makeText(FTIndexActivity.this.getApplicationContext(), "Error connecting to Server", Toast.LENGTH_LONG);	    	        	    	   
	    	        toast.setGravity(Gravity.TOP, 25, 400);
	    	        toast.show();
		     }
	     }
    }
	    
	 /**
	  * Returns 1 for Wi-Fi, 2 for mobile and 0 otherwise, and shows a toast describing the result
	  * on every call.
	  */
	 public int getConnectivityStatus() 
	 {
	    int TYPE_MOBILE = 2;
		int TYPE_NOT_CONNECTED = 0;
        int TYPE_WIFI = 1;       
	    int status = 0;
	    
	    ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    String message = "";
	   
	    // An active network of another type, such as Ethernet, matches neither branch. Status then
	    // stays 0 and the message stays empty, so no toast appears and callers treat the device as
	    // offline.
	    if (null != activeNetwork) {
	        if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
	            status = TYPE_WIFI;
	            message = "You are connected to a WiFi Network";
	        }
	        
	        if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
	            status = TYPE_MOBILE;
	            message = "You are connected to a Mobile Network";
	        }
	    } else {
	        status = TYPE_NOT_CONNECTED;
	        message = "No internet Connectivity";
	    }
	   
	    if(message.length() >0)
	    {
	        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
	        toast.show();
	    }
	   
	    return status;
	 }
	 
	 
	 /**
	  * Packs the session fields under the keys onCreate reads, so the next screen can unpack them
	  * the same way.
	  */
	 private Bundle getBundleResult() 
	 {
		 Bundle resultBundle = new Bundle();
		 resultBundle.putString("UserName",userName);
		 resultBundle.putString("UserId", UserId);
		 resultBundle.putString("Password", Password);
		 resultBundle.putString("ProdType", ProdType);
		 resultBundle.putString("custId", custId);
		 resultBundle.putString("LoginOption", LoginOption);
		 resultBundle.putString("actNum", actNum);
		 resultBundle.putString("bankCode", bankCode);
		 resultBundle.putString("balance",balance);
		 resultBundle.putString("creditActName", creditActName);
		 resultBundle.putString("category", category);
		 // custPwd receives the same Password value, which onCreate took from the custPwd extra.
		 resultBundle.putString("custPwd", Password);
		 resultBundle.putString("selectedStore", selectedStore);
		 resultBundle.putString("customerId", customerId);
		 resultBundle.putString("customerName", customerName);
		 return resultBundle;
	}
	 
	 /**
	  * Shows the given text in a non-cancelable dialog whose single Ok button dismisses it.
	  */
	 private void alertMessage(String message)
	 {
		 AlertDialog.Builder builder = new AlertDialog.Builder(FTIndexActivity.this);
		 builder.setCancelable(false);			 
		 builder.setMessage(message);			
		 
		 builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
			 public void onClick(DialogInterface dialog, int id){											 
				 dialog.cancel();
			 }
		 });	 
		 
		 builder.create().show();
	}  
}
