/*
 * Collects a beneficiary account number, amount and remarks for a transfer from the logged-in
 * debit account, then posts them to a ReportServlet URL built from configured server properties.
 * Session and account values arrive as intent extras, are kept in fields, and are passed on again
 * through getBundleResult whenever the screen hands off to another activity. The transfer request
 * runs in the GrabURL background task, which parses the JSON reply and posts the outcome to the
 * main thread: an alert, or a move to the confirmation screen carrying the server's account and
 * name fields. Logout runs a second background task, after connectivity is checked and the user
 * confirms.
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
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import arc.pay.propertiespath.ConfigUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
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
import org.json.JSONException;
import org.json.JSONObject;

public class FTOwnBranchActivity extends AppCompatActivity {
    ImageButton backButton;
	ImageButton homeButton;
	ImageButton LogoutButton;
	String custId;
    String UserId;
    String Password;
    String ProdType;
    String LoginOption;
	String category;
	/**
	 * start and limit are sent as the "start" and "limit" form fields in both the transfer and
	 * logout POST bodies.
	 */
	int start = 0;
	int limit = 109999000;
	/**
	 * Set on the GrabURL background thread and read later inside the Runnable posted to the main
	 * looper, so the Runnable sees the response parsed just before it.
	 */
	JSONObject jObj = null;
	ArrayList<ArrayList<String>> listData = new ArrayList<ArrayList<String>>();
	String userName = "";
	String selectedStore="";
	String customerId;
	String customerName;
	private WebView webview;
	String urlPath;
	EditText amount;
	EditText beneficiaryAcNo;
	Button insertButton;
	EditText remarks;
	Button cancelButton;
	View view;
	/**
	 * Starts as the actNum extra and is replaced by the server's debitActNum when a transfer reply
	 * is accepted, before the bundle is built.
	 */
	String debitActNum;
	String payeeAccount;
	String debitCustName;
	String creditCustName;
	String balanceAmt;
	String actNum;
	String bankCode;
	String creditActName;
	Context context;

	DatabaseHandler myDb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ftownbranchscreen);
		myDb = new DatabaseHandler(this);
		context=this;
		try {
			// The base URL is three configured properties joined with a colon before the port; if
			// reading any of them throws, urlPath stays null and later StringBuilder appends turn
			// it into the text "null".
			urlPath = ConfigUtil.getProperty("HTTP_CONTEXT", getApplicationContext()) 
			+ ConfigUtil.getProperty("PERINGANDOOR_SERVER_ADDRESS", getApplicationContext()) + ":"
			+ ConfigUtil.getProperty("APP_PORT_ADDRESS", getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogoutButton = (ImageButton) findViewById(R.id.logoutButton);
		backButton = (ImageButton) findViewById(R.id.backButton);
		homeButton = (ImageButton) findViewById(R.id.homeButton);
		beneficiaryAcNo = (EditText) findViewById(R.id.beneficiaryAcNo);
		amount = (EditText) findViewById(R.id.editText4);
		remarks = (EditText) findViewById(R.id.editText2);
		insertButton = (Button) findViewById(R.id.button2);
		// With no extras, every session field stays null (or its initializer), and getBundleResult
		// later forwards those nulls unchanged.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			actNum = extras.getString("actNum");
			bankCode = extras.getString("bankCode");
			debitActNum = extras.getString("actNum");
			Password= extras.getString("Password");
			LoginOption= extras.getString("LoginOption");
			custId=extras.getString("custId");
			balanceAmt=extras.getString("balance");
			creditActName=extras.getString("creditActName");
			userName = extras.getString("UserName");
			UserId = extras.getString("UserId");
            Password = extras.getString("Password");
            ProdType = extras.getString("ProdType");
            LoginOption = (String) getIntent().getSerializableExtra("LoginOption");
			category=extras.getString("category");
			selectedStore=extras.getString("selectedStore");
			customerId=extras.getString("customerId");
			customerName=extras.getString("customerName");

		}
		//On Click Events of Back and Home buttons
		if (backButton != null) {
			// Back and home share one behaviour: finish this screen and start IndexActivity with
			// the current bundle, so session values survive the return.
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Intent accountsBalance = new Intent(FTOwnBranchActivity.this, IndexActivity.class);
					accountsBalance.putExtras(getBundleResult());
					startActivity(accountsBalance);
				}
			});
		}
		if (homeButton != null) {
			homeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Intent accountsBalance = new Intent(FTOwnBranchActivity.this, IndexActivity.class);
					accountsBalance.putExtras(getBundleResult());
					startActivity(accountsBalance);
				}
			});
		}
		
		if (LogoutButton != null) {
			final String finalUrlPath = urlPath;
			LogoutButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// getConnectivityStatus returns 0 when there is no active network, or one that
					// is neither Wi-Fi nor mobile; then the screen simply finishes without
					// contacting the server.
					if (getConnectivityStatus() != 0) {
						AlertDialog.Builder builder2 = new AlertDialog.Builder(FTOwnBranchActivity.this);
						builder2.setCancelable(false);
						builder2.setMessage("Are you sure want to Logout?");
						builder2.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										try {
											StringBuilder sb2 = new StringBuilder();
											sb2.append(finalUrlPath);
											sb2.append("/ttlite/ReportServlet?entity=Login");
											sb2.append("&action=Check");										
											sb2.append("&MOBILE_APP=MOBILE_APP");
											sb2.append("&MOBILE_LOGOUT=MOBILE_LOGOUT");
											String jsonURL2 = sb2.toString();
											// The logout URL carries only fixed flags; the user id
											// and password travel in the POST body added by
											// GrabURLLogout.
											grabURLLogout(jsonURL2);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
						builder2.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						builder2.create().show();
					} else {
						finish();
					}

				}

			});
		}
		if (insertButton != null) {
			insertButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Checks run in order and stop at the first failure, each showing its own
						// alert. For example, an entered account "12345" passes the empty check
						// but has length 5, so the 13-digit message appears and no request is
						// sent.
						if (beneficiaryAcNo.length() == 0) {
							alertMessage("Beneficiary A/C No should not be empty!!!");
						} else {
							if (beneficiaryAcNo.length() != 13) {
								alertMessage("Beneficiary A/C No should be 13 digit !!!");
							} else {
								if (amount.length() == 0) {
									alertMessage("Amount should not be empty!!!");
								} else {
									if (remarks.length() == 0) {
										alertMessage("Remarks should not be empty!!!");
									} else {
										// Only user-typed values are URL-encoded. If debitActNum
										// is null because no actNum extra was passed, its toString
										// throws and the catch below ends the click without a
										// request.
										StringBuilder sb = new StringBuilder();
										sb.append(urlPath);
										sb.append("/ttlite/ReportServlet?entity=Amount");
										sb.append("&action=Transfer");
										sb.append("&debitActNum=");
										sb.append(debitActNum.toString());
										sb.append("&payeeAccount=");
										sb.append(URLEncoder.encode(beneficiaryAcNo.getText().toString(), "UTF-8"));
										sb.append("&amount=");
										sb.append(URLEncoder.encode(amount.getText().toString(), "UTF-8"));
										sb.append("&remarks=");
										sb.append(URLEncoder.encode(remarks.getText().toString(), "UTF-8"));
										sb.append("&MOBILE_APP=MOBILE_APP");
										sb.append("&VALIDATION_KEY=VALIDATION_KEY");
										String jsonURL = sb.toString();
										// The request runs off the main thread; the screen only
										// changes once the reply has been parsed.
										grabURL(jsonURL);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void alertMessage(String msg) {
		// Non-cancelable, so the dialog closes only through its Ok button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(msg);
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}
	
	
	private void resetUIDesign() {
		// Called only after getBundleResult has copied amount and remarks into the next screen's
		// extras, so clearing here does not lose them.
		beneficiaryAcNo.setText("");
		amount.setText("");
		remarks.setText("");
	}
	
	
	//Check Internet Status
	public int getConnectivityStatus() {
		// Result codes: 0 for no active network or an unrecognised type, 1 for Wi-Fi, 2 for
		// mobile. The toast appears only when there is no active network at all.
		int result = 0;
		String msg = "";
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
				result = 1;
			} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
				result = 2;
			}
		} else {
			msg = "No internet Connectivity";
		}
		if (msg.length() > 0)
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		return result;
	}

	@Override
	public void onBackPressed() {
		// Hardware back follows the same path as the back and home buttons.
		finish();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent accountsBalance = new Intent(FTOwnBranchActivity.this, IndexActivity.class);
		accountsBalance.putExtras(getBundleResult());
		startActivity(accountsBalance);
	}
	
	
	/**
	 * Posts the logout request and finishes this activity when the server answers 200 with a body.
	 * content is never assigned here, so onPostExecute depends only on the error flag.
	 */
	private class GrabURLLogout extends AsyncTask<String, Void, String> {
		/**
		 * Values are milliseconds: 3 * 100000 = 300000 ms (300 s) to connect, and 30 * 100000 =
		 * 3000000 ms (3000 s) for socket reads and connection-manager waits.
		 */
		private static final int REGISTRATION_TIMEOUT = 3 * 100000;
		private static final int WAIT_TIMEOUT = 30 * 100000;
		private final HttpClient httpclient = new DefaultHttpClient();
		final HttpParams params = httpclient.getParams();
		HttpResponse response;
		private String content = null;
		private boolean error = false;
		private ProgressDialog dialog = new ProgressDialog(FTOwnBranchActivity.this);

		protected void onPreExecute() {
			dialog.setMessage("Please wait...Session getting expired...");
			dialog.show();
		}

		/**
		 * Every exception, including a timeout, is turned into error = true rather than cancelling
		 * the task, so the error toast comes from onPostExecute.
		 */
		protected String doInBackground(String... param) {
			try {
				String URL = param[0];
				HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
				ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
				HttpPost httpPost = new HttpPost(URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(start)));
				nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));
				nameValuePairs.add(new BasicNameValuePair("userId", UserId));
				nameValuePairs.add(new BasicNameValuePair("password", Password));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        response = httpclient.execute(httpPost);		 		        
				StatusLine status = response.getStatusLine(); // The Status of the response
				// Only status 200 counts as success; any other code marks an error without reading
				// the body.
				if (status.getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					if (entity.getContent() == null) {
						Log.w("HTTP1:", status.getReasonPhrase());
						response.getEntity().getContent().close();
						throw new IOException(status.getReasonPhrase());
					} else {
						// The body is not read; a 200 with content is enough to treat the session
						// as ended and close the screen.
						finish();
					}
				} else {
					error = true;
				}
			} catch (Exception e) {
				error = true;
			}
			return this.content;
		}

		/**
		 * Runs only if the task is cancelled from outside, because this class never calls cancel
		 * itself.
		 */
		protected void onCancelled() {
			dialog.dismiss();	
			Toast toast = Toast.makeText(FTOwnBranchActivity.this, "Error connecting to Server", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 25, 400);
			toast.show();
		}

		/**
		 * The progress dialog is always dismissed here, and the toast only appears when a non-200
		 * status or an exception set the flag.
		 */
		protected void onPostExecute(String content) {
			dialog.dismiss();
			if (error) {
				Toast toast = Toast.makeText(FTOwnBranchActivity.this, "Error connecting to Server", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 25, 400);
				toast.show();
			}

		}
	}
	

	// NETWORK STUFF....
	public void grabURLLogout(String url) {
		// The logout request carries the password, so it is not logged
		Log.v("Android Spinner JSON Data Activity", "logout request");
		// Each call builds a new task, because an AsyncTask instance can run only once.
		new GrabURLLogout().execute(url);
	}
	//Calling Web service
	private class GrabURL extends AsyncTask<String, Void, String> {
		/**
		 * Same millisecond values as the logout task: 300 s to connect, 3000 s to wait for data.
		 */
		private static final int REGISTRATION_TIMEOUT = 3 * 100000;
		private static final int WAIT_TIMEOUT = 30 * 100000;
		private final HttpClient httpclient = new DefaultHttpClient();
		final HttpParams params = httpclient.getParams();
		HttpResponse response;
		private String content = null;
		private boolean error = false;
		private ProgressDialog dialog = new ProgressDialog(FTOwnBranchActivity.this);

		protected void onPreExecute() {
			dialog.setMessage("Please wait...getting data...");
			dialog.show();
		}

		/**
		 * Every failure path sets content and error and calls cancel(true). Once cancelled,
		 * AsyncTask delivers onCancelled instead of onPostExecute, so the generic toast is what
		 * the user sees.
		 */
		protected String doInBackground(String... param) {
			try {
				String URL = param[0];
				HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
				ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
				HttpPost httpPost = new HttpPost(URL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(start)));
				nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				this.response = httpclient.execute(httpPost); //Execute POST
				StatusLine status = this.response.getStatusLine();// Get the Status from the Response
				// A non-200 status closes this screen, starts SplashActivity, then throws so the
				// catch below marks the error and cancels.
				if (status.getStatusCode() != HttpStatus.SC_OK) {
					finish();
					Intent storeIntent = new Intent(getApplicationContext(), SplashActivity.class);
					startActivity(storeIntent);
					Log.w("HTTP1:", status.getReasonPhrase());
					this.response.getEntity().getContent().close();
					throw new IOException(status.getReasonPhrase());
				}
				// The body is read line by line as ISO-8859-1, with a newline added after each
				// line, before JSON parsing.
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				if (inputStream != null) {
					StringBuilder str = new StringBuilder();
					String line = null;
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
					while ((line = reader.readLine()) != null) {
						str.append(line + "\n");
					}
					inputStream.close();
					String json = str.toString();
					if (json != null && json.length() > 0) {
						jObj = new JSONObject(json);
						// Alerts, field updates and activity changes must run on the UI thread, so
						// the outcome is posted to the main looper instead of done here.
						Handler h = new Handler(Looper.getMainLooper());
						// Read before posting, so a reply without "returnmessage" throws here and
						// falls into the generic catch instead of reaching the Runnable.
						final  String  returnmessage = jObj.getString("returnmessage").toString();
						h.post(new Runnable() {
							public void run() {
								// An empty returnmessage and the exact text "Invalid ActNum" both
								// give the same alert; any other non-empty text is taken as
								// acceptance.
								if(returnmessage.length()>0) {
									if (returnmessage.equals("Invalid ActNum")) {
										alertMessage("Invalid Act Number,Please enter proper account no..,");
									} else {
										try {
											// All four fields must be present; if one is missing,
											// the JSONException path shows the error toast and
											// stays on this screen.
											debitActNum = jObj.getString("debitActNum").toString();
											payeeAccount = jObj.getString("payeeAccount").toString();
											debitCustName = jObj.getString("debitCustName").toString();
											creditCustName = jObj.getString("creditCustName").toString();
										} catch (JSONException e) {
											e.printStackTrace();
											onCancelled();
											return;
										}
										// The bundle is built before resetUIDesign, so the
										// confirmation screen receives the typed amount and
										// remarks along with the server's names.
										finish();
										final Intent ftnextscreen = new Intent(FTOwnBranchActivity.this, FTOwnBranchConfirmActivity.class);
										ftnextscreen.putExtras(getBundleResult());
										FTOwnBranchActivity.this.startActivity(ftnextscreen);
										resetUIDesign();
									}
								} else {
									alertMessage("Invalid Act Number,Please enter proper account no..,");
								}
							}
						});
					}
				}else {
					// A response with no content stream cancels the task, so onCancelled shows the
					// error toast.
					cancel(true);					}
			} catch (ClientProtocolException e) {
				// Each catch stores the exception message as content, but after cancel(true) that
				// message is not shown, because onPostExecute does not run.
				Log.w("HTTP2:", e);
				this.content = e.getMessage();
				this.error = true;
				cancel(true);
			} catch (IOException e) {
				Log.w("HTTP3:", e);
				this.content = e.getMessage();
				this.error = true;
				cancel(true);
			} catch (Exception e) {
				Log.w("HTTP4:", e);
				this.content = e.getMessage();
				this.error = true;
				cancel(true);
			}
			// Reaches onPostExecute only when the task was not cancelled, and in that case content
			// is still null.
			return this.content;
		}

		protected void onCancelled() {
			// Dismisses the progress dialog on every failure path, since each one cancels the
			// task.
			dialog.dismiss();
			Toast toast = Toast.makeText(FTOwnBranchActivity.this, "Error connecting to Server", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 25, 400);
			toast.show();
		}

		protected void onPostExecute(String content) {
			// error is set only in the catch blocks, which also cancel the task, so in practice
			// this toast branch is not reached.
			dialog.dismiss();
			if (error) {
				Toast toast = Toast.makeText(FTOwnBranchActivity.this, content, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 25, 400);
				toast.show();
			}

		}
	}
	/**
	 * Gathers the session, account and form values into one Bundle for the next screen. Some keys
	 * are written more than once with the same field, so the bundle ends up with one entry per key
	 * holding that value. "custPwd" carries the same value as "Password".
	 */
	private Bundle getBundleResult() {
		Bundle args = new Bundle();
		args.putString("debitActNum", debitActNum);
		args.putString("payeeAccount", payeeAccount);
		args.putString("debitCustName", debitCustName);
		args.putString("creditCustName", creditCustName);
		args.putString("amount", amount.getText().toString());
		args.putString("remarks",remarks.getText().toString());
		args.putString("LoginOption",LoginOption);
		args.putString("UserName",userName);
		args.putString("UserId",UserId);
		args.putString("Password",Password);
		args.putString("ProdType",ProdType);
		args.putString("custId",custId);
		args.putString("LoginOption",LoginOption);
		args.putString("UserName",userName);
		args.putString("UserId",UserId);
		args.putString("Password",Password);
		args.putString("ProdType",ProdType);
		args.putString("custId",custId);
		args.putString("LoginOption",LoginOption);
		args.putString("actNum",actNum);
		args.putString("bankCode",bankCode);
		args.putString("balance",balanceAmt);
		args.putString("creditActName", creditActName);
		args.putString("category", category);
		args.putString("custPwd", Password);
		args.putString("selectedStore", selectedStore);
		args.putString("customerId", customerId);
		args.putString("customerName", customerName);
		return args;
	}
	public void grabURL(String url) {
		// Logs the full transfer URL, including the encoded account, amount and remarks, then
		// starts a new GrabURL task for it.
		Log.v("Android Spinner JSON Data Activity", url);
		new GrabURL().execute(url);
	}
}
