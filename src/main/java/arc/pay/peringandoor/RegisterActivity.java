/*
 * Collects a bank, a store and a 13-character account number, asks a server whether the account is
 * valid, and on success moves the user to the OTP entry screen. A click on the generate button
 * checks the inputs and builds a request URL from configured server properties plus the
 * selections. It then starts a GrabURL task, which posts form fields off the main thread and
 * parses the JSON reply into the shared jObj field. The task then posts a Runnable to the main
 * looper that reads returnmessage and either opens EnterOTPActivity or shows an alert. Connection
 * failures cancel the task, which shows an error toast.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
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

public class RegisterActivity extends AppCompatActivity {

    Context context;
    EditText accountNo, password;
    TextView storeId;
    Spinner spinner4;
    Spinner spinner5;
    Button generateOTP;
    ImageButton myView, LogoutButton, settings, payBill, myAccounts, fundTransfer;
    DatabaseHandler myDb;
    /**
     * selectedItem and selectedStore hold the text of the current bank and store spinner choices,
     * refreshed by the selection listeners set up in onCreate; selectedStore is concatenated into
     * the request URL.
     */
    String userName, selectedItem, selectedStore, custId;
    private WebView webview;
    /**
     * Sent as the start and limit form fields of every request made by GrabURL; this class never
     * changes either value.
     */
    int start = 0;
    int limit = 109999000;
    /**
     * Shared between the background thread, which assigns the parsed reply, and the main-thread
     * Runnable, which reads debitActName and category from it.
     */
    JSONObject jObj = null;
    ArrayList< ArrayList<String>> listData = new ArrayList<ArrayList<String>>();
    String UserId = "", Password = "", ProdType = "", LoginOption = "";
    /**
     * Filled in on each click from configuration when the bank code matches one of the listed
     * values; otherwise it keeps its last value, which is empty before the first match.
     */
    String urlPath = "";
    String customerName = "";
    /**
     * Holds the category from the last valid reply; as a field it outlives a single request and
     * decides which start branch runs.
     */
    String category = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // Hiding Title bar of this activity screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Content is set only after the window feature request above, because Android rejects
        // feature requests once content has been added.
        setContentView(R.layout.registerscreen);
        myDb = new DatabaseHandler(this);
        spinner4 = (Spinner) findViewById(R.id.spinner4); // for stores
        spinner5 = (Spinner) findViewById(R.id.spinner5); // for accounts
        accountNo = (EditText) findViewById(R.id.otpNo);
        generateOTP = (Button) findViewById(R.id.generateOTP);
        storeId = (TextView) findViewById(R.id.storeId);

        // The null checks guard against a layout without these views; each listener copies the
        // chosen item's text so other code can read it without querying the spinner.
        if (spinner5 != null) {
            spinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                    selectedItem = spinner5.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });
        }

        if (spinner4 != null) {
            spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                    selectedStore = spinner4.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
        }

        if (generateOTP != null) {
            generateOTP.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Validation runs in a fixed order and stops at the first failure,
                            // showing one alert: bank not chosen, store not chosen, empty account,
                            // then a length other than 13. Only the length is checked, so "12345"
                            // is rejected while any 13 characters pass. The outer catch logs any
                            // exception instead of letting the click crash the activity.
                            try {
                                String spinner_text = spinner5.getSelectedItem().toString();
                                if (spinner_text.equals("Select")) {
                                    alertMessage("Please select the Bank!!!");
                                } else if (spinner4.getSelectedItem().toString().equals("Select")) {//merchant
                                    alertMessage("Please select the Store!!!");
                                } else if(accountNo.length()==0){
                                    alertMessage("Account no cannot be empty!!!");
                                } else if (accountNo.getText().length() != 13) {
                                    alertMessage("Account no should be 13 digit!!!");
                                } else if (spinner4.getVisibility()==View.INVISIBLE && spinner4.getSelectedItem().toString().equals("Select")) {
                                    alertMessage("Please select store id!!!");
                                } else {
                                    // The bank spinner's text doubles as the bank code sent to the
                                    // server.
                                    String bankCode = spinner5.getSelectedItem().toString();
                                    try {

                                        // Each recognised code builds urlPath as HTTP_CONTEXT,
                                        // then PERINGANDOOR_SERVER_ADDRESS, a colon and
                                        // APP_PORT_ADDRESS, all read through ConfigUtil; a failure
                                        // reading them is only logged, leaving urlPath as it was.
                                        if (bankCode.equals("533")) {
                                            urlPath = ConfigUtil.getProperty("HTTP_CONTEXT", getApplicationContext()) + ConfigUtil.getProperty("PERINGANDOOR_SERVER_ADDRESS", getApplicationContext())+ ":" + ConfigUtil.getProperty("APP_PORT_ADDRESS", getApplicationContext());
                                        } else if (bankCode.equals("297")) {
                                            urlPath = ConfigUtil.getProperty("HTTP_CONTEXT", getApplicationContext()) +ConfigUtil.getProperty("PERINGANDOOR_SERVER_ADDRESS", getApplicationContext()) + ":" + ConfigUtil.getProperty("APP_PORT_ADDRESS",  getApplicationContext());
                                        } else if (bankCode.equals("692")) {
                                            urlPath = ConfigUtil.getProperty("HTTP_CONTEXT", getApplicationContext()) +ConfigUtil.getProperty("PERINGANDOOR_SERVER_ADDRESS", getApplicationContext()) + ":" + ConfigUtil.getProperty("APP_PORT_ADDRESS",  getApplicationContext());
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // For bank 297, store S1 and account 1234567890123 this
                                    // appends
                                    // /ttlite/ReportServlet?entity=Amount&action=Transfer&bankCode=297&selectedStore=S1&actNum=1234567890123
                                    // plus the fixed MOBILE_APP and VALIDATING_ACTNUM flags to
                                    // urlPath.
                                    String url = urlPath + "/ttlite/ReportServlet?entity=Amount&action=Transfer&bankCode=" + bankCode.toString() + "&selectedStore=" + selectedStore.toString() + "&actNum=" + accountNo.getText().toString() + "&MOBILE_APP=MOBILE_APP&VALIDATING_ACTNUM=VALIDATING_ACTNUM";

                                    grabURL(url);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Each call creates a new task, because an AsyncTask instance can be executed only once.
     */
    public void grabURL(String url) {
        new GrabURL().execute(url);
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly, so back always closes this screen.
        this.finish();
    }

    /**
     * Returns 1 on WiFi, 2 on mobile data and 0 otherwise, toasting a matching message. A
     * connected network of any other type returns 0 with no toast, because the message stays
     * empty.
     */
    public int getConnectivityStatus() {
        int conn = 0;
        String connectionMessage = "";
        ConnectivityManager connManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                conn = 1;
                connectionMessage = "You are connected to a WiFi Network";
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                conn = 2;
                connectionMessage = "You are connected to a Mobile Network";
            }
        } else {
            connectionMessage = "No internet Connectivity";
        }
        if (connectionMessage.length() > 0) {
            Toast.makeText(getApplicationContext(), connectionMessage, Toast.LENGTH_SHORT).show();
        }
        return conn;
    }


    /**
     * Each instance runs one validation request. onPreExecute shows a progress dialog, and
     * doInBackground performs the POST and schedules the result handling. Either onCancelled or
     * onPostExecute then dismisses the dialog.
     */
    private class GrabURL extends AsyncTask<String, Void, String> {
        /**
         * The connect timeout is 300 * 1000 = 300000 ms, five minutes. WAIT_TIMEOUT is 3000000 ms,
         * fifty minutes, and is used both for socket reads and for waiting for a pooled
         * connection.
         */
        private static final int REGISTRATION_TIMEOUT = 300 * 1000;
        private static final int WAIT_TIMEOUT = 3000 * 1000;
       
        HttpResponse response;
        private final HttpClient httpclient = new DefaultHttpClient();
        final HttpParams params = httpclient.getParams();
        private String content = null;
        private boolean error = false;
        /**
         * Built with the activity as its context, so the task must be created while the activity
         * exists.
         */
        private ProgressDialog dialog = new ProgressDialog(RegisterActivity.this);

        protected void onPreExecute() {
            dialog.setMessage("Please wait...getting data...");
            dialog.show();
        }


        protected String doInBackground(String... urls) {
            try {
                // Only the first URL passed to execute is used.
                String url = urls[0];
                HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
                ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
                HttpPost httppost = new HttpPost(url);
                // The two form fields travel in the POST body, while the validation parameters
                // travel in the URL query.
                List <NameValuePair> postarguments = new ArrayList <NameValuePair> (2);
                postarguments.add(new BasicNameValuePair("start", String.valueOf(start)));
                postarguments.add(new BasicNameValuePair ("limit", String. valueOf(limit)));
                httppost.setEntity (new UrlEncodedFormEntity(postarguments));
                response = httpclient.execute(httppost);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream instream = response.getEntity().getContent();
                    if (instream != null) {
                        StringBuilder sb = new StringBuilder();
                        // The body is decoded as ISO-8859-1 and read line by line; each line gets
                        // a newline appended, which the JSON parser treats as whitespace.
                        BufferedReader reader =  new BufferedReader (new InputStreamReader (instream, "iso-8859-1"), 8);
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                            sb.append("\n");
                        }
                        instream.close();
                        String json = sb.toString();
                        // A body that is not JSON makes this throw JSONException, which the
                        // generic catch below turns into a cancelled task.
                        jObj = new JSONObject(json);

                        // An empty JSON object such as {} fails this test, which sends the user to
                        // SplashActivity instead.
                        if (sb.toString().length() > 0 && jObj != null && jObj.length() > 0) {
                            // UI thread
                            final Handler handler = new Handler(Looper.getMainLooper());
                            // Read on the background thread before posting. If the reply has no
                            // returnmessage, getString throws and the task is cancelled instead of
                            // posting.
                            final String returnmessage= jObj.getString("returnmessage").toString();


                            // Views and activity navigation are handled inside this Runnable
                            // because it runs on the main looper.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    // The comparison is exact and case-sensitive: only "valid
                                    // ActNum" proceeds to OTP entry, and "RNEDB" means the account
                                    // is not registered. Any other text is treated as a wrong
                                    // account number.
                                    if ((returnmessage != null && returnmessage.length() > 0) && returnmessage.equals("valid ActNum")) {


                                        try {
                                            // If either key is missing the exception is only
                                            // logged, leaving customerName or category with the
                                            // value from an earlier request.
                                            customerName = jObj.getString("debitActName").toString();
                                            category = jObj.getString("category").toString();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Finishing first removes this screen from the back stack,
                                        // so pressing back on the OTP screen does not return here.
                                        finish();
                                        // Both branches open EnterOTPActivity with the same
                                        // extras: a FIRST_TIME_REGISTER marker under PIN_ACTIVITY,
                                        // the account number, the customer name, the bank code and
                                        // the store spinner's text.
                                        if (category.equals("Merchant") && spinner4.getVisibility()==View.INVISIBLE) {
                                            Bundle localBundle = new Bundle();
                                            final Intent intent1 = new Intent(Intent.ACTION_MAIN);
                                            intent1.addCategory(Intent.CATEGORY_HOME);
                                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            Intent intent = new Intent(RegisterActivity.this, EnterOTPActivity.class);
                                            localBundle.putString("PIN_ACTIVITY", "FIRST_TIME_REGISTER");
                                            localBundle.putString("actNum", accountNo.getText().toString());
                                            localBundle.putString("customerName", customerName);
                                            localBundle.putString("bankCode", spinner5.getSelectedItem().toString());
                                            localBundle.putString("selectedStore", spinner4.getSelectedItem().toString());
                                            intent.putExtras(localBundle);
                                            startActivity(intent);
                                            category="Merchant";
                                        } else {
                                            Bundle localBundle = new Bundle();
                                            final Intent intent1 = new Intent(Intent.ACTION_MAIN);
                                            intent1.addCategory(Intent.CATEGORY_HOME);
                                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            Intent intent = new Intent(RegisterActivity.this, EnterOTPActivity.class);
                                            localBundle.putString("PIN_ACTIVITY", "FIRST_TIME_REGISTER");
                                            localBundle.putString("actNum", accountNo.getText().toString());
                                            localBundle.putString("customerName", customerName);
                                            localBundle.putString("bankCode", spinner5.getSelectedItem().toString());
                                            localBundle.putString("selectedStore", spinner4.getSelectedItem().toString());
                                            intent.putExtras(localBundle);
                                            startActivity(intent);
                                        }
                                    } else if (returnmessage != null && returnmessage.length() > 0 && returnmessage.equals("RNEDB")) {

                                        alertMessage("Record does not exist with our Database,Please visit bank and activate");
                                    } else {
                                        alertMessage("Please enter proper account No");
                                    }
                                }
                            });
                        } else {
                            // Reached for a 200 reply whose parsed object is empty; the user
                            // restarts at SplashActivity and this screen closes.
                            Intent myIntent = new Intent(getApplicationContext(), SplashActivity.class);
                            startActivity(myIntent);
                            finish();
                        }
                    } else {
                        // A response without a body stream cancels the task, so onCancelled shows
                        // the connection error toast.
                        cancel(true);
                    }
                } else {
                    // Any status other than 200 also restarts at SplashActivity.
                    Intent myIntent = new Intent(getApplicationContext(), SplashActivity.class);
                    startActivity(myIntent);
                    finish();
                }
            } catch (ClientProtocolException e) {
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
         * Runs on the main thread after cancel(true). It dismisses the progress dialog and shows a
         * fixed error toast near the top of the screen, offset 25 px horizontally and 400 px down.
         */
        protected void onCancelled() {
            dialog.dismiss();
            Toast toast = Toast.makeText(RegisterActivity.this, "Error connecting to Server", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 25, 400);
            toast.show();
        }

        protected void onPostExecute(String content) {
            // Runs only when the task was not cancelled. It dismisses the progress dialog and
            // shows content as a toast when error is set.
            dialog.dismiss();
            if (error) {
                Toast toast = Toast.makeText(RegisterActivity.this, content, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 25, 400);
                toast.show();
            }
        }
    }

    /**
     * Shows name in a modal dialog that back presses and outside touches cannot dismiss; only its
     * Ok button closes it.
     */
    private void alertMessage(String name) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RegisterActivity.this);

        alertDialogBuilder.setCancelable(false);
// set dialog message
        alertDialogBuilder
                .setMessage(name)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

// create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

// show it
        alertDialog.show();
    }

}
