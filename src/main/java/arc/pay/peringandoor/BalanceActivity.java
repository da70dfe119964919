/*
 * Shows a customer's accounts and balances in a list and sends a tapped account on to a statement
 * or transaction-details screen. onCreate copies the session extras into fields, turns the first
 * element of the listData extra into pairs of header and detail rows, and wires the list, logout,
 * back and home controls. getProductType finds the tapped account's product code in the same rows,
 * and an "OA" code makes the user choose which screen opens. Each screen opened from here gets the
 * session fields back through getBundleResult, and logout posts to the server through the
 * GrabURLLogout background task.
 */
package arc.pay.peringandoor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import arc.pay.propertiespath.ConfigUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class BalanceActivity extends AppCompatActivity
{
	private ListView view;
    JSONObject jObj = null;
    /**
     * Sent as the "start" and "limit" form fields of the logout POST, with no other use in this
     * class.
     */
    int start = 0;
    int limit = 109999000;
    final ListView AccountNo =  null;
    /**
     * Replaced in onCreate by the intent's "listData" extra; its first element is used as the list
     * of account row strings.
     */
    ArrayList listData = new ArrayList();
    String Password = "";
    ImageButton LogoutButton,backButton,homeButton;
    String UserId;
    String AcctNo,creditActName,userName,actNum,bankCode,balance,customerName;
    private WebView webview;
    String category,LoginOption,customerId;
    String ProductType;
    String ProdType;
    String custId;
    String selectedStore = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.balancescreen);
        
        LogoutButton = (ImageButton) findViewById(R.id.logoutButton);
        backButton = (ImageButton) findViewById(R.id.backButton);
        homeButton = (ImageButton) findViewById(R.id.homeButton);
        
        // Becomes the base URL, as context + address + ":" + port from the config properties; if
        // reading them throws, it stays empty and the logout URL begins with the servlet path
        // alone.
        String urlPath = "";
        try {
  		 urlPath = ConfigUtil.getProperty("HTTP_CONTEXT",getApplicationContext()) + ConfigUtil.getProperty("PERINGANDOOR_SERVER_ADDRESS",getApplicationContext()) + ":" + ConfigUtil.getProperty("APP_PORT_ADDRESS",getApplicationContext());
	        	     
        }catch(Exception e){
	   		 e.printStackTrace();
	   	 }
        
        listData = getIntent().getStringArrayListExtra("listData");
        
        // Session fields are filled only when both the extras and listData are non-null; otherwise
        // they stay null and getBundleResult forwards nulls.
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
        	if (listData != null) {
        		
                 actNum=extras.getString("actNum");
                 bankCode=extras.getString("bankCode");
               
                 balance=extras.getString("balance");
                 Password = extras.getString("Password");
                 LoginOption = extras.getString("LoginOption");
                 custId = extras.getString("custId");
                 balance=extras.getString("balance");
                 
                 creditActName=extras.getString("creditActName");
                 
                 userName=(String)getIntent().getSerializableExtra("UserName");
         	     UserId=extras.getString("UserId");
         	     Password=extras.getString("Password");
         	    ProdType=extras.getString("ProdType");
         	    LoginOption=extras.getString("LoginOption");
         	    custId = extras.getString("custId");
         	 
         	    category = extras.getString("category");
         	    customerId = extras.getString("customerId");
         	    selectedStore = extras.getString("selectedStore");
         	    customerName = extras.getString("customerName");
        	}
        }
        
		// Each element is one account row string; getListData and getProductType both parse these
		// same rows, so they must keep the same comma layout.
		final ArrayList listData2 = ((ArrayList)listData.get(0));
       
       final ListView AccountNo =  (ListView) findViewById(R.id.AccountNo);
       
			      // getListData gives two list rows per account, a header at an even position and
			      // its details at the next odd one.
			      AccountNo.setAdapter(new ArrayAdapter<String>(this,
			                android.R.layout.simple_list_item_1, getListData(listData2)) {
			        
			 
			            @Override
			            public View getView(int position, View convertView,
			                    ViewGroup parent) {
			 
			                // Get the Item from ListView
			                View view                 = super.getView(position, convertView, parent);
			                
			                // Since headers sit at even positions and details at odd ones, the two
			                // shades set headers apart from details.
			                if(position % 2 == 1) {
			                	  // Set the background color of alternate items in the ListView
			                    view.setBackgroundColor(Color.parseColor("#F0E68C"));
			                    
			                }else
			                {
			                	
			                	 
			                    view.setBackgroundColor(Color.parseColor("#EEE8AA"));
			                }
			                return view;
			            }
			        });
			    
			      
			    AccountNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        @Override
			        public void onItemClick(AdapterView<?> parent, final View view,
			            int position, long id) {
			           
			            // o is the displayed row text, and it is forwarded unchanged as the
			            // "AccountNo" extra.
			            final  Object o = AccountNo.getItemAtPosition(position);
			            
			            // For a detail row "Account No : 123 ,\n Balance : 500.00" this gives
			            // temp[0] = "Account No " and temp[1] = " 123 ,\n Balance ", so AcctNo
			            // keeps the leading space and the trailing text.
			            final String[] temp=((String) o).split(":");
			           
			            AcctNo=temp[1];
			            
			            // A header row such as "Account Details : 1" gives temp[0] = "Account
			            // Details " (16 characters), which passes both tests; a detail row's
			            // temp[0] is only 11 characters, so it fails the length test and the
			            // substring is never taken.
			            if ( temp[0].length() > 11 && temp[0].substring(0, 15).equals("Account Details")) {
			    			Toast toast1 = Toast.makeText(BalanceActivity.this,
			    					"Further details please select Account No...", Toast.LENGTH_LONG);
			    					toast1.show();
			    					return;
			    		}
			            
			            // Returns "" when no row matches, which falls through to the non-"OA"
			            // branch.
			            ProductType = getProductType(listData2, AcctNo);
			          
		             	   // Only "OA" accounts offer a choice: Yes opens StatementActivity and No
		             	   // opens TransactionDetailsActivity; any other product goes straight to
		             	   // TransactionDetailsActivity.
		             	   if ( ProductType.equals("OA"))
		             	    {
		             		   final AlertDialog.Builder builder1 = new AlertDialog.Builder(BalanceActivity.this);
		         				builder1.setCancelable(false);
		         	            builder1.setMessage("Do you want to view detailed transaction ?");
		         	            builder1.setPositiveButton("Yes",
		         	            		new DialogInterface.OnClickListener() {
		                         public void onClick(DialogInterface dialog, int id) {
		         	        	   finish();
		                        	  
		                            Intent intent4 = new Intent(BalanceActivity.this, StatementActivity.class);

		                 			intent4.putExtra("AccountNo", (Serializable) o);
		                 			intent4.putExtra("listData", listData);
		                 			intent4.putExtras(getBundleResult());
		         					intent4.setAction("com.package.ACTION_LOGOUT");
		         					// The same intent is broadcast with the logout action set and
		         					// then also used to start StatementActivity.
		         					sendBroadcast(intent4);
		         					startActivity(intent4);

		       		                 Toast.makeText(BalanceActivity.this,"Selected : " + o, Toast.LENGTH_LONG).show();
		                            
		                         }
		                     });
		         	            
		         	            builder1.setNegativeButton("No",
		         	                    new DialogInterface.OnClickListener() {
		         	                        public void onClick(DialogInterface dialog, int id) {
		         	  finish();
		                        
		        	  Intent intent5 = new Intent(BalanceActivity.this, TransactionDetailsActivity.class);
 			         intent5.putExtra("AccountNo", (Serializable) o);
		             intent5.putExtra("listData", listData);
		             intent5.putExtras(getBundleResult());
 					 startActivity(intent5);

		                 Toast.makeText(BalanceActivity.this,"Selected : " + o, Toast.LENGTH_LONG).show();
		                            
		        	 }
		        });
		        AlertDialog alert11 = builder1.create();
		        alert11.show();
					}    	         
			            
			            else
			            {
			            	   finish();
				            
			            	  Intent intent = new Intent(BalanceActivity.this, TransactionDetailsActivity.class);
		 			        intent.putExtra("AccountNo", (Serializable) o);
		 			        intent.putExtra("listData", listData);
		 			        intent.putExtras(getBundleResult());
		 					startActivity(intent);

			                 Toast.makeText(BalanceActivity.this,"Selected : " + o, Toast.LENGTH_LONG).show();
			                
			            }
			           
				
			        }
			    });

        	       //LOGOUT
				if (LogoutButton != null) {
					// Copied into a final local so that the anonymous listener below can capture
					// it.
					final String finalUrlPath = urlPath;
					LogoutButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							// With no connection, the screen just closes and no logout request is
							// sent.
							if (getConnectivityStatus() != 0) {
								final AlertDialog.Builder builder = new AlertDialog.Builder(BalanceActivity.this);
								builder.setCancelable(false);
								builder.setMessage("Are you sure want to Logout?");
								builder.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										try {
												
											 	// The server context comes first, followed by the
											 	// servlet path and the fixed logout query
											 	// parameters.
											 	String url = finalUrlPath+"/ttlite/ReportServlet?entity=Login&action=Check&MOBILE_APP=MOBILE_APP&MOBILE_LOGOUT=MOBILE_LOGOUT";
												grabURLLogout(url);
												
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

								builder.setNegativeButton("No",
										new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
								final AlertDialog alert2 = builder.create();
								alert2.show();
							} else {
								finish();
							}
						}
					});
				}
				
				// Back, home and the system back key all do the same thing: close this screen and
				// open IndexActivity with the session bundle; the HomeIntent they build is never
				// started.
				if (backButton != null) {
					backButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							finish();
							Intent HomeIntent = new Intent(Intent.ACTION_MAIN);
				            HomeIntent.addCategory(Intent.CATEGORY_HOME);
				            HomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            Intent intent5 = new Intent(BalanceActivity.this, IndexActivity.class);
							intent5.putExtras(getBundleResult());
	 					    startActivity(intent5);  
						}
					});
				}
				if (homeButton != null) {
					homeButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							finish();
							Intent HomeIntent = new Intent(Intent.ACTION_MAIN);
				            HomeIntent.addCategory(Intent.CATEGORY_HOME);
				            HomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            Intent intent5 = new Intent(BalanceActivity.this, IndexActivity.class);
							intent5.putExtras(getBundleResult());
	 					    startActivity(intent5);
						}
					});
				}
    }
   

	/**
	 * Turns each row string into two display rows, stripping brackets and quotes before splitting
	 * on commas; for example "[\"123\",\"500.00\",\"OA\"]" becomes "123,500.00,OA", which gives
	 * "Account Details : 1" and "Account No : 123 ,\n Balance : 500.00". Each row needs at least
	 * two comma-separated fields.
	 */
	private ArrayList getListData(ArrayList list) {
		final ArrayList results = new ArrayList();
   	   	int index=0;
   	   	while(index <list.size()) {
   	   		String temp = (String)list.get(index);
   	   		temp = temp.replaceAll("\\[", "").replaceAll("\\]","").replace("\"","");
   	   		final String[] temp1 = temp.split(",");
   	   		// Incremented before the header is built, so header numbering starts at 1 and not 0.
   	   		index++;
	      	 final String  AcctType    = "Account Details : "+ index;
	      	 final String  AcctNo   ="Account No : " + temp1[0]+" ,";
	      	 final String  Balance =" Balance : " +  temp1[1];
	      	    
	      	  
	      	
	      	  results.add(AcctType);
	      	  results.add(AcctNo + "\n" +Balance);
		
      }
   	   	return results;
    }
	
    @Override
    public void onBackPressed() {
		try {
			
			finish();
			Intent HomeIntent = new Intent(Intent.ACTION_MAIN);
	        HomeIntent.addCategory(Intent.CATEGORY_HOME);
	        HomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        Intent intent5 = new Intent(BalanceActivity.this, IndexActivity.class);
			intent5.putExtras(getBundleResult());
			startActivity(intent5);

		} catch (Exception e) {
			e.printStackTrace();
		}
		 
	}
    
   /**
    * acctNo must be at least 14 characters long. Its first 14 characters are trimmed and compared
    * with the trimmed first field of each row. Because the text from the list starts with a space,
    * a match needs the account number to be exactly 13 characters long. When several rows match,
    * the last one wins because the loop does not stop at the first match.
    */
   private String getProductType(ArrayList list, String acctNo) {
    	
     	String Product="";
 	   	int index = 0;
 	   	String temp1;
 	   	String temp = acctNo.substring(0, 14);
 	   	while(index <list.size()) {
 	   		temp1 = ((String)list.get(index)).replaceAll("\\[", "").replaceAll("\\]","").replace("\"","");
 	   		final String[] temp2 = temp1.split(",");
 	   		
		     if (temp2[0].trim().equals(temp.trim())) 
		        {
		    
		    	 // The third comma field is the product code, so matching rows need at least three
		    	 // fields.
		    	 Product=temp2[2];
		                
		    	 
		        }
 	   	  index++;
     }
 	   	return Product;
    }

	/**
	 * Runs the POST off the main thread; the task's callbacks show and dismiss the progress dialog
	 * on the UI thread.
	 */
	public void grabURLLogout(String url) {
		new GrabURLLogout().execute(url);
	}
			 
			    private class GrabURLLogout extends AsyncTask<String, Void, String> {
			      /**
			       * In milliseconds: 5 minutes to connect, and 50 minutes both for socket reads
			       * and for the connection-manager wait.
			       */
			      private static final int REGISTRATION_TIMEOUT = 5 * 60 * 1000;
			      private static final int WAIT_TIMEOUT = 50 * 60 * 1000;
			      private final HttpClient httpclient = new DefaultHttpClient();
			      final HttpParams params = httpclient.getParams();
			      HttpResponse response;
			      /**
			       * Never assigned, so doInBackground always returns null and onPostExecute
			       * depends only on the error flag.
			       */
			      private String content =  null;
			      private boolean error = false;
			      /**
			       * Created when the task is constructed, which happens on the UI thread inside
			       * grabURLLogout, because it needs this activity as its context.
			       */
			      private ProgressDialog dialog = new ProgressDialog(BalanceActivity.this);

			      protected void onPreExecute() {
			    	  dialog.setMessage("Please wait...Session getting expired...");
				        dialog.show();
			      }
			 
			      protected String doInBackground(String... uri) {
			        try {
			       	
			        	String URL = uri[0];
			        	
			        	// Sets the timeouts on the client's shared parameters, so they apply to
			        	// the execute call below.
			        	HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
						HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
						ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
			        	
			          HttpPost httpPost = new HttpPost(URL);
			           
			            // Sends the session credentials and paging values as a URL-encoded form
			            // body.
			            List<NameValuePair> postParameters = new ArrayList<NameValuePair>(4);
						postParameters.add(new BasicNameValuePair("userId", String.valueOf(UserId)));
						postParameters.add(new BasicNameValuePair("password", String.valueOf(Password)));
						postParameters.add(new BasicNameValuePair("start", String.valueOf(start)));
						postParameters.add(new BasicNameValuePair("limit", String.valueOf(limit)));
						
							httpPost.setEntity(new UrlEncodedFormEntity(postParameters));
							
			           			response = httpclient.execute(httpPost);
			          
			            StatusLine statusLine = response.getStatusLine();
			              if(statusLine.getStatusCode() == HttpStatus.SC_OK){
			                    
			            	  InputStream inputStream = response.getEntity().getContent();

			            	  // A null stream is turned into an IOException; the catch below turns
			            	  // it into error = true, so the screen stays open and the error toast
			            	  // appears.
			            	  if (inputStream == null) {
			                      Log.w("HTTP1:", statusLine.getReasonPhrase());
			                      response.getEntity().getContent().close();
			                      throw new IOException(statusLine.getReasonPhrase());
			                  }

			            	  // Only an HTTP 200 with a non-null body stream closes the activity.
			            	  finish();
			            	  
			              } else {
			            	  error = true;
			              }
			        } catch (Exception e) {
			        	
			        	// Any failure, such as a timeout or a bad URL, ends up here and is
			        	// reported only through the error flag.
			        	error = true;
			        }
			        return content;
			      }
			 
			      /**
			       * Shows the same server-error toast when the task is cancelled, since
			       * onPostExecute is not called then.
			       */
			      protected void onCancelled() {
			    	  dialog.dismiss();
			        Toast toast = Toast.makeText(getApplicationContext(), "Error connecting to Server", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 25, 400);
					toast.show();
			      }
			      protected void onPostExecute(String content) {
			    	  dialog.dismiss();
			          if(error){
			        Toast toast = Toast.makeText(getApplicationContext(), "Error connecting to Server", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 25, 400);
					toast.show();
			        }
			      }
			    }
			    
			  
			    /**
				 * Method that checks the platform has a connection to the Internet (WiFi or Mobile), informs the user and returns
				 * @return 0 if there is no connectivity
				 * @return 1 if WiFi connectivity available
				 * @return 2 if Mobile data connectivity available
				 **/
				public int getConnectivityStatus() 
				{
					// Stays 0 for an active network that is neither WiFi nor mobile, and then no
					// toast is shown because message is still empty.
					Integer status = 0;
					String message = "";
					
					ConnectivityManager connectionManager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			        
					NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
			        if (networkInfo != null ) 
			        {
			        	// The two checks are independent ifs, but a network has only one type, so
			        	// at most one of them sets the status.
			        	if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			        	{
			        		status = 1;
			        		message = "You are connected to a WiFi Network";
			            } 
			            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) 
			            {
			            	status = 2;
			            	message = "You are connected to a Mobile Network";
			            }
			        } 
			        else 
			        {
			        	message = "No internet Connectivity";
			        }
			        
			        if (message.length() > 0) 
			        {
			        	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			        }
			        
					return status;
				}
				/**
				 * Shows a dialog that cannot be dismissed by tapping outside it; its Ok button
				 * cancels the dialog.
				 */
				private void alertMessage(String text) {
					 final AlertDialog.Builder builder = new AlertDialog.Builder(BalanceActivity.this);
				       builder.setCancelable(false);
				        builder.setMessage(text);
				        builder.setPositiveButton("Ok",
				                new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int id) {
				                    	
				                                                  
				                        dialog.cancel();
				                    }
				                });
				        
				        final AlertDialog alert = builder.create();
				        alert.show();
				}
				/**
				 * Carries the session fields to the next screen under the same keys that onCreate
				 * reads. Putting a key a second time just overwrites it with the same value, and
				 * "custPwd" holds the same value as "Password".
				 */
				private Bundle getBundleResult()
				   {
					   Bundle bundle = new Bundle();
					   bundle.putString("UserName",userName);
					   bundle.putString("UserId",UserId);
					   bundle.putString("Password",Password);
					   bundle.putString("ProdType",ProdType);
					   bundle.putString("custId", custId);
					   bundle.putString("LoginOption",LoginOption);
					   bundle.putString("UserName",userName);
					   bundle.putString("UserId",UserId);
					   bundle.putString("Password",Password);
					   bundle.putString("ProdType",ProdType);
					   bundle.putString("custId", custId);
					   bundle.putString("LoginOption",LoginOption);
					   bundle.putString("actNum", actNum);
					   bundle.putString("bankCode", bankCode);
					   bundle.putString("balance",balance);
					   bundle.putString("creditActName",creditActName);
					   bundle.putString("category",category);
					   bundle.putString("custPwd",Password);
					   bundle.putString("customerId", customerId);
					   bundle.putString("selectedStore", selectedStore);
					   bundle.putString("customerName", customerName);
					   
					   return bundle;
				   }
	}
