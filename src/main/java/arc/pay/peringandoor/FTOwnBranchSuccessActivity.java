/*
 * Shows the receipt for a completed own-branch fund transfer. onCreate reads the transfer details
 * and the session values from the launching intent, fills the receipt TextViews and stamps the
 * current time. The back and home buttons, and the system back key, close this screen and open the
 * transfer screen or the index screen with a bundle built by getBundleResult, so the session
 * values carry on to the next screen. Logout checks connectivity, asks for confirmation and then
 * runs GrabURLLogout, an AsyncTask that posts the user's credentials to the server's logout URL
 * and closes the activity on an HTTP 200 reply. The fields set in onCreate are the state shared by
 * the listeners, the bundle builder and the background task.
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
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

public class FTOwnBranchSuccessActivity extends AppCompatActivity {

    /**
     * Session values copied from the intent extras in onCreate and passed on unchanged by
     * getBundleResult, so the next screen gets the same login.
     */
    String userName, UserId, Password, ProdType, custId, LoginOption,actNum,bankCode,balanceAmt,creditActName;
    ImageButton LogoutButton, backButton,homeButton;
    /**
     * Transfer details received from the previous screen; only some are shown here, and the rest
     * are forwarded by getBundleResult.
     */
    String transIdResult, debitActNumResult, payeeAccountResult, debitCustNameResult, amountResult, remarksResult, transDateResult, creditCustNameResult;
    TextView transId, transDate, debitCustName, creditCustName, debitActNum,payeeAccount, txnAmount;
    /**
     * urlPath is the server base address built in onCreate and used as the prefix of the logout
     * URL.
     */
    String custIdResult, fromQRActivity,urlPath,category,customerId,customerName;
    DatabaseHandler myDb;
    Context context;
    View view;



    private WebView webview;
    TextView textView10, textView40;
    /**
     * start and limit are sent only as form fields in the logout POST built in
     * GrabURLLogout.doInBackground.
     */
    int start = 0;
    int limit = 109999000;
    JSONObject jObj = null;
    ArrayList<ArrayList<String>> listData = new ArrayList<ArrayList<String>>();
    String selectedStore="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android throws an
        // exception when the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ftownbranchsuccessscreen);
        myDb = new DatabaseHandler(this);
        context = this;


        try {
            // Builds the base address as context plus server address, a colon and the port, all
            // read from ConfigUtil properties. If any lookup throws, the exception is only printed
            // and urlPath stays null.
            urlPath = ConfigUtil.getProperty("HTTP_CONTEXT", getApplicationContext()) + ConfigUtil.getProperty("PERINGANDOOR_SERVER_ADDRESS", getApplicationContext()) + ":" + ConfigUtil.getProperty("APP_PORT_ADDRESS", getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Date now = new Date();
        // The time shown is when this screen was created, in day-month-year order with a 24-hour
        // clock; it is not read from the extras.
        String formattedDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).format(now);

        LogoutButton = (ImageButton) findViewById(R.id.logoutButton);
        backButton = (ImageButton) findViewById(R.id.backButton);
        homeButton = (ImageButton) findViewById(R.id.homeButton);

        transId = (TextView) findViewById(R.id.textView54);
        transDate = (TextView) findViewById(R.id.accountNumber);
        debitCustName = (TextView) findViewById(R.id.debitCustIdNameValue);
        creditCustName = (TextView) findViewById(R.id.creditCustNameValue);
        txnAmount = (TextView) findViewById(R.id.transactionAmountValue);

        // Most values come from the extras bundle; the else branch covers an intent whose
        // getExtras() returns null and reads only the login values by key.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            transIdResult = extras.getString("transId");
            transDateResult = extras.getString("transId");
            debitActNumResult = extras.getString("debitActNum");
            payeeAccountResult = extras.getString("payeeAccount");
            debitCustNameResult = extras.getString("debitCustName");
            creditCustNameResult = extras.getString("creditCustName");
            amountResult = extras.getString("amount");
            remarksResult = extras.getString("remarks");
            custIdResult = extras.getString("custId");
            fromQRActivity = extras.getString("FROM_QR_ACTIVITY");
            userName = extras.getString("UserName");
            UserId = extras.getString("UserId");
            Password = extras.getString("Password");
            LoginOption = extras.getString("LoginOption");
            custId = extras.getString("custId");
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
            // LoginOption and custId are read a second time through getSerializableExtra; for
            // String extras this yields the same value as getString and replaces what was read
            // above.
            LoginOption = (String) getIntent().getSerializableExtra("LoginOption");
            custId = (String) getIntent().getSerializableExtra("custId");
            category = extras.getString("category");
            selectedStore = extras.getString("selectedStore");
            customerId = extras.getString("customerId");
            customerName = extras.getString("customerName");

        } else {

            userName = (String) getIntent().getSerializableExtra("UserName");
            UserId = (String) getIntent().getSerializableExtra("UserId");
            Password = (String) getIntent().getSerializableExtra("Password");
            LoginOption = (String) getIntent().getSerializableExtra("LoginOption");
            custId = (String) getIntent().getSerializableExtra("custId");
            customerName = (String) getIntent().getSerializableExtra("customerName");

        }

        transId.setText(transIdResult);
        transDate.setText(formattedDate);
        debitCustName.setText(debitCustNameResult);
        creditCustName.setText(creditCustNameResult);
        // Java string concatenation turns a missing amount into the text "Rs. null".
        txnAmount.setText("Rs. " + amountResult);

        if (fromQRActivity != null && fromQRActivity.length() > 0) {

        }

        if (LogoutButton != null) {
            // Copies urlPath into a final local so the nested dialog listener builds the logout
            // URL from the value it had when the listener was registered.
            final String finalUrlPath = urlPath;
            LogoutButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // With any Wi-Fi or mobile network the user is asked to confirm. Otherwise
                    // getConnectivityStatus returns 0 and the screen simply closes without
                    // contacting the server.
                    if (getConnectivityStatus() != 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                FTOwnBranchSuccessActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("Are you sure want to Logout?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // The logout request goes to the ReportServlet with query
                                    // flags; the user id and password are sent in the POST body
                                    // built by GrabURLLogout.
                                    String logoutUrl = finalUrlPath+ "/ttlite/ReportServlet?entity=Login&action=Check&MOBILE_APP=MOBILE_APP&MOBILE_LOGOUT=MOBILE_LOGOUT";
                                    grabURLLogout(logoutUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        builder.setNegativeButton(
                                "No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert11 = builder.create();
                        alert11.show();

                    } else {
                        finish();
                    }
                }
            });
        }

        if (backButton != null) {
            {
                // Back closes this receipt and reopens the transfer form, passing the session and
                // transfer values from getBundleResult.
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        finish();
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Intent pgSecondActivity = new Intent(FTOwnBranchSuccessActivity.this, FTOwnBranchActivity.class);
                        pgSecondActivity.putExtras(getBundleResult());
                        startActivity(pgSecondActivity);

                    }
                });
            }
        }

        if (homeButton != null) {
            {
                // Home closes this receipt and opens IndexActivity with the same bundle the back
                // button uses.
                homeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        finish();
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Intent pgSecondActivity = new Intent(FTOwnBranchSuccessActivity.this, IndexActivity.class);
                        pgSecondActivity.putExtras(getBundleResult());
                        startActivity(pgSecondActivity);

                    }
                });
            }
        }


    }

    /**
     * Returns 1 for Wi-Fi, 2 for mobile data and 0 otherwise. The "No internet Connectivity" toast
     * appears only when there is no active network; an active network of another type returns 0
     * with no toast.
     */
    public int getConnectivityStatus() {
        String message = "";
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 2;
            }
        } else message = "No internet Connectivity";
        if (message.length() > 0) Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        return 0;
    }

    @Override
    public void onBackPressed() {

        finish();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent pgSecondActivity = new Intent(FTOwnBranchSuccessActivity.this, FTOwnBranchActivity.class);
        pgSecondActivity.putExtras(getBundleResult());
        startActivity(pgSecondActivity);
    }

    public void grabURLLogout(String url) {
        // The password is masked before logging
        Log.v("Android Spinner JSON Data Activity", url.replaceAll("password=[^&]*", "password=****"));
        // Runs the logout request off the UI thread; the AsyncTask shows and dismisses its own
        // progress dialog.
        new GrabURLLogout().execute(url);
    }


    /**
     * Shows a modal dialog whose only button closes it.
     */
    private void alertMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FTOwnBranchSuccessActivity.this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Builds a new bundle for the next screen from the fields read in onCreate. Keys that are put
     * more than once get the same field each time, so each key holds one value. creditActName is
     * taken from the credit customer name, remarks is reset to an empty string, and
     * FROM_QR_ACTIVITY is always set.
     */
    private Bundle getBundleResult() {
        Bundle extras = new Bundle();
        extras.putString("UserName", userName);
        extras.putString("UserId", UserId);
        extras.putString("Password", Password);
        extras.putString("ProdType", ProdType);
        extras.putString("custId", custId);
        extras.putString("LoginOption", LoginOption);
        extras.putString("UserName", userName);
        extras.putString("UserId", UserId);
        extras.putString("Password", Password);
        extras.putString("ProdType", ProdType);
        extras.putString("custId", custId);
        extras.putString("LoginOption", LoginOption);
        extras.putString("actNum",actNum);
        extras.putString("bankCode",bankCode);
        extras.putString("balance",balanceAmt);
        extras.putString("creditActName",creditCustNameResult);
        extras.putString("category",category);
        extras.putString("custPwd", Password);
        extras.putString("Password", Password);
        extras.putString("ProdType", ProdType);
        extras.putString("custId", custId);
        extras.putString("LoginOption", LoginOption);
        extras.putString("debitActNum", debitActNumResult);
        extras.putString("payeeAccount", payeeAccountResult);
        extras.putString("debitCustName", debitCustNameResult);
        extras.putString("customerName", customerName);
        extras.putString("amount", amountResult);
        extras.putString("remarks", "");
        extras.putString("FROM_QR_ACTIVITY", "FROM_QR_ACTIVITY");
        extras.putString("selectedStore", selectedStore);
        extras.putString("customerId", customerId);
        return extras;
    }
    /**
     * Posts the logout form on a background thread. The error flag and the progress dialog carry
     * the outcome from doInBackground to onPostExecute or onCancelled.
     */
    private class GrabURLLogout extends AsyncTask<String, Void, String> {


        /**
         * A new DefaultHttpClient is created for each task instance; params is its live parameter
         * set, which doInBackground changes before executing the request.
         */
        private final HttpClient httpclient = new DefaultHttpClient();
        final HttpParams params = httpclient.getParams();
        HttpResponse response;
        private String content = null;
        private boolean error = false;
        /**
         * The progress dialog is created with the activity as its context, so the task must be
         * constructed while the activity is alive.
         */
        private ProgressDialog dialog = new ProgressDialog(FTOwnBranchSuccessActivity.this);
        /**
         * 5 * 60 * 1000 is 300000 ms, five minutes, used as the connection timeout.
         */
        private static final int REGISTRATION_TIMEOUT = 5 * 60 * 1000;
        /**
         * 50 * 60 * 1000 is 3000000 ms, fifty minutes, used both as the socket read timeout and as
         * the wait for a pooled connection.
         */
        private static final int WAIT_TIMEOUT = 50 * 60 * 1000;

        @Override
        protected void onPreExecute() {

            this.dialog.setMessage("Please wait...Session getting expired...");
            this.dialog.show();
        }

        /**
         * Returns content, which this task never assigns, so the result passed to onPostExecute is
         * null; the outcome is carried only by the error flag and by whether the activity was
         * finished.
         */
        protected String doInBackground(String... urls) {
            try {
                String URL = urls[0];


                HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
                ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
                HttpPost httpPost = new HttpPost(URL);

                // Capacity 4 matches the four form fields: user id, password, start and limit.
                // String.valueOf sends a null field as the text "null".
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(UserId)));
                nameValuePairs.add(new BasicNameValuePair("password", String.valueOf(Password)));
                nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(start)));
                nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                response = httpclient.execute(httpPost);

                StatusLine statusLine = response.getStatusLine();
                // Only HTTP 200 counts as a successful logout; any other status sets error, so the
                // user sees the connection-error toast.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

                    HttpEntity entity = response.getEntity();
                    if (entity.getContent() == null) {
                        Log.w("HTTP1:", statusLine.getReasonPhrase());
                        entity.getContent().close();
                        throw new IOException(statusLine.getReasonPhrase());
                    }

                    // On success the activity is finished from the background thread before
                    // onPostExecute dismisses the dialog.
                    finish();
                } else {
                    error = true;
                }
            } catch (Exception ex) {

                // Any exception, including a timeout, an unreachable host or a failed form
                // encoding, is reported the same way as a non-200 reply.
                error = true;
            }
            return content;
        }

        @Override
        protected void onCancelled() {


            this.dialog.dismiss();
            Toast toast = Toast.makeText(FTOwnBranchSuccessActivity.this,
                    "Error connecting to Server", Toast.LENGTH_LONG);
            // Places the toast near the top of the screen, offset 25 pixels horizontally and 400
            // pixels vertically.
            toast.setGravity(Gravity.TOP, 25, 400);
            toast.show();
        }

        @Override
        protected void onPostExecute(String content) {
            // The dialog is dismissed whatever the outcome; the toast is shown only when
            // doInBackground set error.
            this.dialog.dismiss();
            if (error) {
                Toast toast = Toast.makeText(FTOwnBranchSuccessActivity.this,
                        "Error connecting to Server", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 25, 400);
                toast.show();
            }
        }


    }


}
