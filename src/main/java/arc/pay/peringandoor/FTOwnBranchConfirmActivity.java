/*
 * Shows a confirmation screen for a fund transfer whose details arrive as intent extras, sends the
 * transfer to the server on confirm, and then moves to a success or home screen based on the
 * reply. onCreate reads the extras into fields, fills the text views and wires the confirm,
 * logout, back and home buttons. Confirm builds a query URL and hands it to GrabURL, and logout
 * hands its URL to GrabURLLogout; both are AsyncTasks that POST on a worker thread behind a
 * progress dialog. The activity fields are shared state: the tasks read start, limit and the
 * credentials, GrabURL writes jObj, transId and the reply's account fields, and getBundleResult
 * packs these fields into the bundle given to the next screen. Each path that opens another screen
 * calls finish() before starting it.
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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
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
import org.json.JSONObject;

public class FTOwnBranchConfirmActivity extends AppCompatActivity {
    /**
     * These four are filled only from the server reply, and only when category is "Merchant".
     * While they are null, getBundleResult falls back to the matching *Result extra.
     */
    String debitActNum;
    String payeeAccount;
    String debitCustName;
    String creditCustName;
    /**
     * Read from the extras. onCreate and getBundleResult call toString on amountResult and
     * remarksResult, so both must be present.
     */
    String amountResult;
    String remarksResult;
    /**
     * Starts as an empty string, but becomes null when extras exist without this key, so readers
     * check both null and length.
     */
    String fromQRActivity = "";
    String bankCode;
    String actNum;

    TextView debitActNumView;
    TextView payeeAccountView;
    TextView txnAmount;
    TextView remarks;
    TextView debitCustNameView;
    TextView creditCustNameView;
    TextView textView10;
    TextView textView40;
    TextView textView38;
    TextView transDate;

    Button confirmButton;

    private WebView webview;
    ImageButton backButton;
    ImageButton homeButton;
    ImageButton LogoutButton;
    /**
     * start and limit are sent unchanged as form fields in both POST requests.
     */
    int start = 0;
    int limit = 109999000;
    /**
     * Holds the last parsed transfer reply. It is written on the worker thread and read by the
     * Runnable posted to the main thread.
     */
    JSONObject jObj = null;
    String userName;
    String UserId;
    String Password;
    String ProdType;
    /**
     * The *Result fields keep the extras as received, so the screen can show them and pass them on
     * even when the reply carries no account details.
     */
    String debitActNumResult;
    String payeeAccountResult;
    String debitCustNameResult;
    String creditCustNameResult;
    String custIdResult;
    /**
     * Made of scheme, server address and port from ConfigUtil. It stays null if any lookup throws,
     * and the request URIs then begin with the text "null".
     */
    String urlPath;
    Context context;
    String transId;
    String transIdResult;
    DatabaseHandler myDb;
    String balanceAmt;
    String LoginOption;
    ArrayList<ArrayList<String>> listData = new ArrayList<ArrayList<String>>();
    String custId;
    String category;
    String selectedStore;
    String customerId="";
    String customerName;
    String creditActName="";
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ftownbranchconfirmscreen);
        myDb = new DatabaseHandler(this);
        context = FTOwnBranchConfirmActivity.this;
        try {
            urlPath = ConfigUtil.getProperty("HTTP_CONTEXT", getApplicationContext()) + ConfigUtil.getProperty("PERINGANDOOR_SERVER_ADDRESS", getApplicationContext()) + ":" + ConfigUtil.getProperty("APP_PORT_ADDRESS", getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        LogoutButton = (ImageButton) findViewById(R.id.logoutButton);
        backButton = (ImageButton) findViewById(R.id.backButton);
        homeButton = (ImageButton) findViewById(R.id.homeButton);
        remarks = (TextView) findViewById(R.id.textView44);
        debitActNumView = (TextView) findViewById(R.id.textView41);
        debitCustNameView = (TextView) findViewById(R.id.textView42);
        payeeAccountView = (TextView) findViewById(R.id.textView43);
        creditCustNameView = (TextView) findViewById(R.id.textView47);
        txnAmount = (TextView) findViewById(R.id.textView48);
        confirmButton = (Button) findViewById(R.id.button6);
        textView10 = (TextView) findViewById(R.id.textView10);
        textView40 = (TextView) findViewById(R.id.textView40);
        textView38 = (TextView) findViewById(R.id.textView38);

        // Several keys are read more than once below, and the last assignment wins; for
        // LoginOption and custId that is the getSerializableExtra read.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            debitActNumResult = extras.getString("debitActNum");
            payeeAccountResult = extras.getString("payeeAccount");
            debitCustNameResult = extras.getString("debitCustName");
            creditCustNameResult = extras.getString("creditCustName");
            amountResult = extras.getString("amount");
            custIdResult = extras.getString("custId");
            remarksResult = extras.getString("remarks");
            fromQRActivity = extras.getString("FROM_QR_ACTIVITY");
            userName = extras.getString("UserName");
            UserId = extras.getString("UserId");
            Password = extras.getString("Password");
            LoginOption = extras.getString("LoginOption");
            custId = extras.getString("custId");
            // Puts back the value just read, under the same key.
            extras.putString("LoginOption", LoginOption);

            actNum = extras.getString("actNum");
            bankCode = extras.getString("bankCode");

            Password = extras.getString("Password");

            LoginOption = extras.getString("LoginOption");
            custId = extras.getString("custId");
            balanceAmt = extras.getString("balance");
            creditActName = extras.getString("creditActName");

            userName = extras.getString("UserName");
            UserId = extras.getString("UserId");
            Password = extras.getString("Password");
            ProdType = extras.getString("ProdType");

            // These override the getString values read above. The cast throws ClassCastException
            // if the extra holds a non-String value.
            LoginOption = (String) getIntent().getSerializableExtra("LoginOption");
            custId = (String) getIntent().getSerializableExtra("custId");

            category = extras.getString("category");
            selectedStore = extras.getString("selectedStore");
            customerId = extras.getString("customerId");
            customerName = extras.getString("customerName");
        }

        // The toString calls require the extras debitActNum, payeeAccount, debitCustName,
        // creditCustName, amount and remarks. A missing one, or a null extras bundle, throws
        // NullPointerException here.
        debitActNumView.setText(debitActNumResult.toString());
        payeeAccountView.setText(payeeAccountResult.toString());
        // An amount of "250" is shown as "Rs. 250".
        txnAmount.setText("Rs. " + amountResult.toString());
        debitCustNameView.setText(debitCustNameResult.toString());
        creditCustNameView.setText(creditCustNameResult.toString());
        remarks.setText(remarksResult.toString());
        // A non-empty FROM_QR_ACTIVITY makes the screen view-only. It hides the confirm button,
        // both account numbers, the remarks and three more text views, leaving the two names and
        // the amount visible.
        if (fromQRActivity != null && fromQRActivity.length() > 0) {
            confirmButton.setVisibility(View.INVISIBLE);
            debitActNumView.setVisibility(View.INVISIBLE);
            payeeAccountView.setVisibility(View.INVISIBLE);
            textView10.setVisibility(View.INVISIBLE);
            textView40.setVisibility(View.INVISIBLE);
            textView38.setVisibility(View.INVISIBLE);
            remarks.setVisibility(View.INVISIBLE);
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {

                        //Send request to server
                        String uri = urlPath + "/ttlite/ReportServlet?entity=Amount&action=Transfer&bankCode=" + bankCode +
                                "&otpDebitActNum=" + actNum +
                                "&payeeAccount=" + payeeAccountResult +
                                "&amount=" + amountResult +
                                "&remarks=" + URLEncoder.encode(String.valueOf(remarksResult), "UTF-8") +
                                "&category=" + category +
                                "&MOBILE_APP=MOBILE_APP&TRANSACTION_KEY=TRANSACTION_KEY";
                        // Only remarks is URL-encoded; the other values go in as they are, so a
                        // null becomes "null". Remarks "Rent May" becomes "remarks=Rent+May",
                        // because URLEncoder turns the space into '+'. The transfer data travels
                        // in this query, while the POST body built in GrabURL holds only start and
                        // limit.
                        grabURL(uri);
                    } catch (Exception ex) {
                        // Any exception here is only printed, and no request is sent.
                        ex.printStackTrace();
                    }
                }
            });
        }
        if (LogoutButton != null) {
            // Copied into a final local so the anonymous dialog listener can capture it.
            final String finalUrlPath = urlPath;
            LogoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FTOwnBranchConfirmActivity.this);
                    // Not cancelable, so the user must choose Yes or No to close the dialog.
                    builder.setCancelable(false);
                    builder.setMessage("Are you sure want to Logout?");
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        String uri = finalUrlPath + "/ttlite/ReportServlet?entity=Login&action=Check&MOBILE_APP=MOBILE_APP&MOBILE_LOGOUT=MOBILE_LOGOUT";
                                        // The logout request posts the stored UserId and Password
                                        // together with start and limit.
                                        grabURLLogout(uri);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }
                            });

                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
        }
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // finish runs first so this screen leaves the back stack. FTOwnBranchActivity
                    // is then reopened with getBundleResult, which carries the transfer details
                    // back to it.
                    finish();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent intent1 = new Intent(FTOwnBranchConfirmActivity.this, FTOwnBranchActivity.class);
                    intent1.putExtras(getBundleResult());
                    startActivity(intent1);
                }
            });
        }
        if (homeButton != null) {
            homeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finish();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Home opens IndexActivity with the same bundle that the back button passes.
                    Intent intent1 = new Intent(FTOwnBranchConfirmActivity.this, IndexActivity.class);
                    intent1.putExtras(getBundleResult());
                    startActivity(intent1);
                }
            });
        }
    }

    // Returns 1 for Wi-Fi, 2 for mobile data and 0 otherwise; shows a toast when offline
    public int getConnectivityStatus() {
        String message = "";
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        int wifiNetwork = 0;
        int mobileNetwork = 0;
        // getActiveNetworkInfo gives null when no network is active. That is the only case that
        // sets the message and shows the toast.
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                wifiNetwork = 1;
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                mobileNetwork = 2;
            }
        } else {
            message = "No internet Connectivity";
            wifiNetwork = 0;
            mobileNetwork = 0;
        }
        if (message.length() > 0) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
        // A single NetworkInfo has one type, so at most one of the two values is set. A connected
        // network of any other type returns 0 with no toast.
        return mobileNetwork > 0 ? mobileNetwork : wifiNetwork;
    }

    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intent1 = new Intent(FTOwnBranchConfirmActivity.this, FTOwnBranchActivity.class);
        intent1.putExtras(getBundleResult());
        startActivity(intent1);
    }

    public void grabURLLogout(String url) {
        // Only the path is logged
        Log.v("Android Spinner JSON Data Activity", url.split("\\?")[0]);
        new GrabURLLogout().execute(url);
    }

    /**
     * Posts the logout request on a worker thread and finishes this activity when the server
     * answers 200 with a content stream. content is never assigned, so the result handed on is
     * null and only the error flag matters.
     */
    private class GrabURLLogout extends AsyncTask<String, Void, String> {
        /**
         * 5 * 60 * 1000 is 300000 ms (five minutes) and is used as the connect timeout. 50 * 60 *
         * 1000 is 3000000 ms (fifty minutes) and is used for socket reads and for the wait for a
         * pooled connection.
         */
        private static final int REGISTRATION_TIMEOUT = 5 * 60 * 1000;
        private static final int WAIT_TIMEOUT = 50 * 60 * 1000;
        /**
         * Each task instance owns its own client; an AsyncTask instance can be executed only once.
         */
        private final HttpClient httpclient = new DefaultHttpClient();
        final HttpParams params = httpclient.getParams();
        HttpResponse response;
        private String content = null;
        private boolean error = false;
        /**
         * Built when the task object is constructed in grabURLLogout, on the UI thread, with this
         * activity as its context.
         */
        private ProgressDialog dialog = new ProgressDialog(FTOwnBranchConfirmActivity.this);

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Please wait...Session getting expired...");
            dialog.show();

        }

        protected String doInBackground(String... urls) {

            try {
                String url = urls[0];
                HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
                ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);

                HttpPost httppost = new HttpPost(url);

                // UrlEncodedFormEntity sends the four fields as a form body. String.valueOf turns
                // a null UserId or Password into "null".
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(UserId)));
                nameValuePairs.add(new BasicNameValuePair("password", String.valueOf(Password)));
                nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(start)));
                nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                //Execute and get the response.
                response = httpclient.execute(httppost);

                final StatusLine status = response.getStatusLine();
                // Only status 200 counts as success. Any other code, or any exception thrown, sets
                // error and skips finish.
                if (status.getStatusCode() == HttpStatus.SC_OK) {
                    final HttpEntity entity = response.getEntity();
                    final InputStream inputStream = entity.getContent();
                    // A null content stream ends in the catch below, which sets error.
                    if(inputStream ==null){
                        Log.w("HTTP1:", status.getReasonPhrase());
                        inputStream.close();
                        throw new IOException(status.getReasonPhrase());
                    }
                    // finish is called from the worker thread; no other screen is started after
                    // logout.
                    finish();

                } else {
                    error = true;
                }
            }catch (Exception e) {
                error = true;
            }

            return content;

        }

        /**
         * Runs in place of onPostExecute if the task is cancelled. It closes the dialog and shows
         * the fixed error toast.
         */
        protected void onCancelled() {
            dialog.dismiss();
            Toast toast = Toast.makeText(FTOwnBranchConfirmActivity.this, "Error connecting to Server", Toast.LENGTH_LONG);
            // Gravity.TOP with offsets 25 and 400 places the toast 25 px to the right and 400 px
            // below the top.
            toast.setGravity(Gravity.TOP, 25, 400);
            toast.show();
        }

        /**
         * Runs on the main thread after doInBackground. The dialog is always dismissed, and the
         * toast appears only when error was set.
         */
        protected void onPostExecute(String content) {

            dialog.dismiss();
            if (error) {
                Toast toast = Toast.makeText(FTOwnBranchConfirmActivity.this, "Error connecting to Server", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 25, 400);
                toast.show();
            }
        }
    }

    /**
     * Unlike grabURLLogout, this logs the full URL including its query.
     */
    public void grabURL(String url) {
        Log.v("Android Spinner JSON Data Activity", url);
        new GrabURL().execute(url);
    }

    /**
     * Posts the transfer request, reads the reply as JSON, and chooses the next screen on the main
     * thread from the reply's returnmessage.
     */
    private class GrabURL extends AsyncTask<String, Void, String> {
        private static final int REGISTRATION_TIMEOUT = 5 * 60 * 1000;
        private static final int WAIT_TIMEOUT = 50 * 60 * 1000;
        private final HttpClient httpclient = new DefaultHttpClient();
        final HttpParams params = httpclient.getParams();
        HttpResponse response;
        private String content = null;
        private boolean error = false;
        private ProgressDialog dialog = new ProgressDialog(FTOwnBranchConfirmActivity.this);
        protected void onPreExecute() {
            dialog.setMessage("Please wait...creating transaction...");
            dialog.show();
        }

        protected String doInBackground(String... urls) {
            try {
                String url = urls[0];
                HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
                ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);

                HttpPost httppost = new HttpPost(url);

                // The body holds only start and limit; the transfer fields travel in the URL query
                // built in onCreate.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(start)));
                nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                //Execute and get the response.
                response = httpclient.execute(httppost);

                final StatusLine status = response.getStatusLine();
                if (status.getStatusCode() == HttpStatus.SC_OK) {
                    final HttpEntity entity = response.getEntity();
                    final InputStream inputStream = entity.getContent();
                    if (inputStream != null) {
                        StringBuilder total = new StringBuilder();
                        // Decodes the reply as ISO-8859-1 with an 8-char buffer. readLine drops
                        // line ends and a "\n" is appended after each line, so a reply {"a":1}
                        // becomes {"a":1} plus a newline, which JSONObject still parses.
                        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
                        String line;
                        while ((line = rd.readLine()) != null) {
                            total.append(line).append("\n");
                        }
                        inputStream.close();
                        String body = total.toString();
                        // An empty body skips parsing and navigation. The task then ends normally,
                        // and onPostExecute only dismisses the dialog.
                        if (body != null && body.length() > 0) {
                            // A body that is not a JSON object, or one that lacks returnmessage,
                            // throws into the generic catch below.
                            jObj = new JSONObject(body);
                            // The Handler on the main looper moves the screen change to the UI
                            // thread. The Runnable reads jObj and category from the activity
                            // fields.
                            final Handler mHandler = new Handler(FTOwnBranchConfirmActivity.this.getMainLooper());

                            final String returnmessage = jObj.getString("returnmessage").toString();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    // Success is any non-empty returnmessage other than exactly
                                    // "Invalid ActNum". A reply of "Success" opens
                                    // FTOwnBranchSuccessActivity, while an empty message or
                                    // "Invalid ActNum" opens IndexActivity.
                                    if (returnmessage.length() > 0 && !returnmessage.equals("Invalid ActNum")) {
                                        try {
                                            // For Merchant, the reply's account numbers and names
                                            // fill the fields that getBundleResult prefers. For
                                            // other categories those fields stay null, and the
                                            // extras are passed on instead.
                                            if(category!= null && category.length()>0 && category.equals("Merchant")){
                                                debitActNum = jObj.getString("debitActNum").toString();
                                                payeeAccount = jObj.getString("payeeAccount").toString();
                                                debitCustName = jObj.getString("debitCustName").toString();
                                                creditCustName = jObj.getString("creditCustName").toString();
                                            }

                                            // transId is read for every category. Because the keys
                                            // are read one at a time, a missing key leaves the
                                            // keys before it updated and the rest unchanged;
                                            // transId stays null if it is never reached.
                                            transId = jObj.getString("transId").toString();
                                        }catch(Exception ex){
                                            // Missing fields keep their previous values
                                        }
                                        finish();
                                        Intent intent1 = new Intent(FTOwnBranchConfirmActivity.this, FTOwnBranchSuccessActivity.class);
                                        intent1.putExtras(getBundleResult());
                                        startActivity(intent1);

                                    } else {
                                        finish();
                                        Intent intent = new Intent(getApplicationContext(), IndexActivity.class);
                                        intent.putExtras(getBundleResult());
                                        startActivity(intent);
                                    }

                                }
                            });
                        }
                    } else {
                        // A null content stream cancels the task, so onCancelled shows the
                        // connection error and the screen does not change.
                        cancel(true);
                    }

                } else {
                    // A non-200 status finishes this screen and opens SplashActivity from the
                    // worker thread. It then throws, so the IOException branch stores the reason
                    // phrase and cancels the task.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    startActivity(intent);
                    Log.w("HTTP1:", status.getReasonPhrase());
                    response.getEntity().getContent().close();
                    throw new IOException(status.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {
                // All three branches do the same steps: log, keep the exception message as
                // content, set error and cancel. Because of the cancel, onCancelled runs in place
                // of onPostExecute.
                Log.w("HTTP2:", e);
                content = e.getMessage();
                error = true;
                cancel(true);
            } catch (IOException e) {
                Log.w("HTTP3:", e);
                content = e.getMessage();
                error = true;
                cancel(true);
            } catch (Exception e) {
                Log.w("HTTP4:", e);
                content = e.getMessage();
                error = true;
                cancel(true);
            }
            return content;
        }

        /**
         * Every error path in doInBackground ends here, since each one calls cancel(true). This
         * shows a fixed message rather than the stored content.
         */
        protected void onCancelled() {
            dialog.dismiss();
            Toast toast = Toast.makeText(FTOwnBranchConfirmActivity.this, "Error connecting to Server", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 25, 400);
            toast.show();
        }

        /**
         * Runs only when the task was not cancelled. It dismisses the dialog and, if error is set,
         * shows content as the toast text.
         */
        protected void onPostExecute(String content) {
            dialog.dismiss();
            if (error) {
                Toast toast = Toast.makeText(FTOwnBranchConfirmActivity.this, content, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 25, 400);
                toast.show();
            }
        }
    }

    /**
     * Builds the bundle for the next screen from the activity fields. A key put more than once
     * keeps its last value, so custId ends as custId rather than custIdResult. debitActNum,
     * payeeAccount, debitCustName and creditCustName end as the reply values when set, and as the
     * extras otherwise. The toString calls require amountResult, remarksResult and custIdResult to
     * be non-null.
     */
    private Bundle getBundleResult() {
        Bundle bundle = new Bundle();
        bundle.putString("UserName", userName);
        bundle.putString("UserId", UserId);
        bundle.putString("Password", Password);
        bundle.putString("ProdType", ProdType);
        bundle.putString("custId", custId);
        bundle.putString("LoginOption", LoginOption);

        bundle.putString("UserName", userName);
        bundle.putString("UserId", UserId);
        bundle.putString("Password", Password);
        bundle.putString("ProdType", ProdType);
        bundle.putString("custId", custId);
        bundle.putString("LoginOption", LoginOption);
        bundle.putString("actNum", actNum);
        bundle.putString("bankCode", bankCode);
        bundle.putString("balance", balanceAmt);
        bundle.putString("creditActName", creditActName);
        bundle.putString("category", category);


        // custPwd carries the same Password value under a second key.
        bundle.putString("custPwd", Password);
        bundle.putString("transId", transId);
        bundle.putString("debitActNum", debitActNum);
        bundle.putString("payeeAccount", payeeAccount);
        bundle.putString("debitCustName", debitCustName);
        bundle.putString("creditCustName", creditCustName);
        bundle.putString("amount", amountResult.toString());
        bundle.putString("remarks", remarksResult.toString());
        bundle.putString("custId", custIdResult.toString());
        bundle.putString("LoginOption", LoginOption);


        bundle.putString("Password", Password);
        bundle.putString("ProdType", ProdType);
        bundle.putString("custId", custId);
        bundle.putString("LoginOption", LoginOption);

        // If GrabURL set debitActNum from a Merchant reply, that value is sent. Otherwise the
        // debitActNum extra read in onCreate is passed on unchanged.
        bundle.putString("debitActNum", debitActNum != null ? debitActNum : debitActNumResult);
        bundle.putString("payeeAccount", payeeAccount != null ? payeeAccount : payeeAccountResult);
        bundle.putString("debitCustName", debitCustName != null ? debitCustName : debitCustNameResult);
        bundle.putString("creditCustName", creditCustName != null ? creditCustName : creditCustNameResult);
        bundle.putString("amount", amountResult);
        bundle.putString("remarks", remarksResult);
        // The FROM_QR_ACTIVITY value received is passed on unchanged.
        bundle.putString("FROM_QR_ACTIVITY", fromQRActivity);
        bundle.putString("UserName", userName);
        bundle.putString("UserId", UserId);
        bundle.putString("Password", Password);
        bundle.putString("ProdType", ProdType);
        bundle.putString("custId", custId);
        bundle.putString("LoginOption", LoginOption);

        bundle.putString("UserName", userName);
        bundle.putString("UserId", UserId);
        bundle.putString("Password", Password);
        bundle.putString("ProdType", ProdType);
        bundle.putString("custId", custId);
        bundle.putString("LoginOption", LoginOption);
        bundle.putString("actNum", actNum);
        bundle.putString("bankCode", bankCode);
        bundle.putString("balance", balanceAmt);
        bundle.putString("creditActName", creditActName);
        bundle.putString("category", category);

        bundle.putString("custPwd", Password);
        bundle.putString("selectedStore", selectedStore);
        bundle.putString("customerId", customerId);
        bundle.putString("customerName", customerName);

        return bundle;
    }

    /**
     * Shows msg in a non-cancelable dialog whose Ok button only closes it.
     */
    private void alertMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FTOwnBranchConfirmActivity.this);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
