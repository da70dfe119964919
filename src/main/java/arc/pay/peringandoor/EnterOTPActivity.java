/*
 * Collects an OTP or MPIN from the user and posts it, with the account number and bank id, to a
 * report servlet. It then routes to the next screen according to the JSON reply. onCreate takes
 * the account context from the first stored QR bank code row, or from the launching intent's
 * extras when there is none, builds the server base address from configuration, and wires the
 * buttons. grabURL runs GrabURL off the main thread; on a valid reply it posts to the main looper,
 * copies reply fields into the activity's fields and starts the next screen with getBundleResult.
 * A broadcast receiver registered in onCreate and removed in onDestroy lets another component
 * close this screen with an OK result.
 */
package arc.pay.peringandoor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterOTPActivity extends AppCompatActivity {
    /**
     * Account context that getBundleResult forwards. bankCode and actNum come from the stored row
     * or the extras, and a valid reply overwrites them.
     */
    String bankCode ;
    String actNum ;
    String balance ;
    String creditActName ;
    String custId ;

    /**
     * Sent as the form fields "start" and "limit" in every POST that GrabURL makes.
     */
    int start = 0;
    int limit = 109999000;
    /**
     * Third field of the stored row. After a valid OTP, "Y" leads to IndexActivity and any other
     * value leads to ResetOTPActivity. It stays null when the context came from extras.
     */
    String status;
    TextView textView51;
    TextView textView62;
    /**
     * Last parsed server reply. The background thread writes it, and the runnable posted to the
     * main thread reads the account fields from it.
     */
    JSONObject jObj = null;
    ArrayList<ArrayList<String>> listData=new ArrayList<ArrayList<String>>();
    String userName="";
    String UserId="";
    String Password="";
    String ProdType="";
    String LoginOption="";
    /**
     * Base address built as HTTP_CONTEXT + server address + ":" + port. It stays empty if the
     * configuration lookup throws.
     */
    String urlPath="";
    String selectedStore="";
    String customerName = "";
    String category = "";
    /**
     * Forwarded as "custId" and "custPwd" by getBundleResult; this class leaves them at their
     * empty defaults.
     */
    String custUserId = "";
    String custPwd = "";
    EditText otpNo;
    DatabaseHandler myDb;
    TextView forgotPassword;
    String customerId = "";
    /**
     * Holds the "PIN_ACTIVITY" extra. The value "ALREADY_REGISTERD" switches the screen from OTP
     * entry to MPIN entry.
     */
    String firsttimeLogin;
    Context context;
    AlarmManager alarmManager;
    PendingIntent pendingIntent;
    BroadcastReceiver myReceiver;
private WebView webview;
    Button generateOTP;
    Button regenerateOTP;
    TextView label;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which is why these calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.otpscreen);
        myDb = new DatabaseHandler(this);
        otpNo=(EditText)findViewById(R.id.otpNo);
        generateOTP = (Button)findViewById(R.id.generateOTP);
        textView51 = (TextView)findViewById(R.id.textView51);
        textView62 = (TextView)findViewById(R.id.textView62);
        forgotPassword=(TextView)findViewById(R.id.forgotPassword);


        // If any property lookup throws, urlPath keeps "" and request URLs then begin with the
        // servlet path alone.
        try{
            urlPath=ConfigUtil.getProperty("HTTP_CONTEXT",getApplicationContext())+ConfigUtil.getProperty("PERINGANDOOR_SERVER_ADDRESS",getApplicationContext())+":"+ConfigUtil.getProperty("APP_PORT_ADDRESS",getApplicationContext());
        } catch(Exception ex){
            ex.printStackTrace();
        }
        textView51.setText("Please check your SMS and enter the OTP Number below");
        // A stored row takes precedence over intent extras for the account context.
        ArrayList<String> qrBankCode=myDb.getQRBankCode();

        if(qrBankCode!=null &&  qrBankCode.size() >0) {
            // This branch does not null-check the extras, so the launching intent has to carry
            // them. Only PIN_ACTIVITY and customerName are read here.
            Bundle bundle = getIntent().getExtras();
            firsttimeLogin = bundle.getString("PIN_ACTIVITY");
            customerName = bundle.getString("customerName");
            // stored row is "bankCode,actNum,status,selectedStore"
            CharSequence[] cs = qrBankCode.toArray(new CharSequence[qrBankCode.size()]);
            // Only the first row is used. For example "B01,12345,Y,S1" gives bankCode B01, actNum
            // 12345, status Y and selectedStore S1. A row with fewer than four fields throws on
            // indexing.
            String reportData = cs[0].toString();
            String[] result = reportData.split(",");
            bankCode=result[0];
            actNum=result[1];
            status = result[2];
            selectedStore = result[3];
        } else{
            // When there is no stored row, everything comes from the extras and status stays null.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                firsttimeLogin = extras.getString("PIN_ACTIVITY");
                customerName = extras.getString("customerName");
                selectedStore = extras.getString("selectedStore");
                bankCode=extras.getString("bankCode");
                actNum=extras.getString("actNum");
            }
        }

        textView62.setText(customerName);
        // For a registered user the same input box takes the MPIN, and the SMS instruction is
        // hidden.
        if(firsttimeLogin != null && firsttimeLogin.equals("ALREADY_REGISTERD")) {
            otpNo.setHint("Enter MPIN");
            textView51.setVisibility(View.INVISIBLE);
        }
        if (generateOTP != null) {
            generateOTP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Both branches test the same empty input; the first only picks the MPIN
                        // wording of the message.
                        if(firsttimeLogin != null && firsttimeLogin.equals("ALREADY_REGISTERD") && otpNo.getText().length() == 0) {
                            alertMessage("MPIN should not be empty!!!");
                        } else if(otpNo.getText().length() == 0) {
                            alertMessage("OTP should not be empty!!!");
                        }else {
                            // Each value is URL-encoded as UTF-8. A null actNum or bankCode throws
                            // here; the catch below logs it and no request is sent.
                            String strUrl = urlPath+"/ttlite/ReportServlet?entity=Amount&action=Transfer&otpNum=" +URLEncoder.encode(otpNo.getText().toString(), "UTF-8")+"&actNum="+URLEncoder.encode(actNum.toString(), "UTF-8")+"&bankId="+URLEncoder.encode(bankCode.toString(), "UTF-8")+"&MOBILE_APP=MOBILE_APP&VALIDATING_OTPKEY=VALIDATING_OTPKEY";
                            grabURL(strUrl);
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }

        if (forgotPassword != null) {
            forgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The forgot-password screen gets the same bundle, including whatever is typed
                    // in the input box at that moment.
                    finish();
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent intent = new Intent(EnterOTPActivity.this, ForgotPasswordActivity.class);
                    intent.putExtras(getBundleResult());
                    startActivity(intent);
                }
            });
        }

        // On the finish action, the receiver sets RESULT_OK with result=1 and closes this
        // activity. onDestroy unregisters it to match this registration.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("truiton.ACTION_FINISH");
        myReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.v("Second Activity", "Finishing Activity");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", 1);
                EnterOTPActivity.this.setResult(Activity.RESULT_OK, returnIntent);

                finish();
            }
        };
        registerReceiver(myReceiver, intentFilter);
    }

    /**
     * A new GrabURL is created on each call because an AsyncTask instance can be executed only
     * once.
     */
    public void grabURL(String url) {
        new GrabURL().execute(url);
    }


    /**
     * Posts the request, parses the reply as JSON and decides where to navigate. Failures cancel
     * the task so that onCancelled reports them.
     */
    private class GrabURL extends AsyncTask<String, Void, String> {
        private final HttpClient httpclient = new DefaultHttpClient();
        final HttpParams params=httpclient.getParams();
        HttpResponse response;
        private String content = null;
        private boolean error = false;
        /**
         * Created with the task on the calling thread; grabURL is called from the click handler on
         * the main thread.
         */
        private ProgressDialog dialog = new ProgressDialog(EnterOTPActivity.this);
        /**
         * The connection timeout is 5*60*1000 = 300,000 ms. The socket and connection-pool
         * timeouts are 50*60*1000 = 3,000,000 ms.
         */
        private static final int REGISTRATION_TIMEOUT = 5 * 60 * 1000;
        private static final int WAIT_TIMEOUT = 50 * 60 * 1000;
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Please wait...getting data...");
            dialog.show();
        }
        @Override
        protected String doInBackground(String... uri) {

            try {
                String url=uri[0];
                HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
                ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);

                HttpPost httpPost = new HttpPost(url);
                // start and limit go in the form body; the OTP and account values are already in
                // the URL query.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(start)));
                nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httpPost);
                StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    String line = null;
                    StringBuilder rawHtmlContent=new StringBuilder();
                    if(content != null) {
                        // Decodes the body as ISO-8859-1 with an 8-character buffer. Each line is
                        // re-appended with "\n".
                        BufferedReader reader = new BufferedReader(new InputStreamReader(content, HTTP.ISO_8859_1),8);
                        while ((line = reader.readLine()) != null) {
                            rawHtmlContent.append(line).append("\n");
                        }
                        content.close();


                        String loginresult = rawHtmlContent.toString();
                        // A body that is not a JSON object makes this throw; the generic catch
                        // below then sets error and cancels.
                        jObj = new JSONObject(loginresult);
                        // An empty object such as "{}" passes parsing but fails this check, so it
                        // falls to the SplashActivity branch.
                        if (rawHtmlContent.toString().length() > 0 && jObj != null && jObj.length() > 0) {
                            // Dialogs, finishing and starting activities are posted to the main
                            // looper, because this code runs on the background thread.
                            Handler alertHandlerBackground = new Handler(Looper.getMainLooper());
                            // A reply without "returnmessage" throws here and goes to the generic
                            // catch.
                            final String returnmessage = jObj.getString("returnmessage").toString();
                            alertHandlerBackground.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the exact text "Valid OTP" counts as success; any other
                                    // message shows the invalid-OTP alert and keeps the screen
                                    // open.
                                    if(returnmessage != null && returnmessage.length() > 0 && returnmessage.equals("Valid OTP")){
                                        finish();
                                        try {
                                            // If a key is missing, the fields after it keep their
                                            // earlier values. The catch only logs, so navigation
                                            // still goes ahead. customerName is taken from
                                            // "creditActName".
                                            actNum = jObj.getString("actNum").toString();
                                            bankCode = jObj.getString("bankCode").toString();
                                            balance = jObj.getString("balance").toString();
                                            customerName = jObj.getString("creditActName").toString();
                                            category = jObj.getString("category").toString();
                                            customerId = jObj.getString("customerId").toString();
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                        finish();
                                        Intent informationActivityIntent;
                                        if(status!= null && status.length() > 0 && status.equals("Y")) {
                                            informationActivityIntent = new Intent(getApplicationContext(), IndexActivity.class);
                                        }else {
                                            informationActivityIntent = new Intent(getApplicationContext(), ResetOTPActivity.class);
                                        }
                                        // The bundle is built after the fields were updated from
                                        // the reply, so the next screen receives the server's
                                        // values.
                                        informationActivityIntent.putExtras(getBundleResult());
                                        startActivity(informationActivityIntent);
                                    } else{
                                        alertMessage("Invalid OTP, Please enter valid OTP..,");
                                    }
                                }
                            });
                        } else{
                            finish();
                            Intent splashActivityIntent = new Intent(getApplicationContext(),SplashActivity.class);
                            startActivity(splashActivityIntent);
                        }
                    } else {
                        // With no body stream the task is cancelled with error still false, so
                        // onCancelled shows the generic message.
                        cancel(true);
                    }
                } else{
                    // Any non-200 status leaves this screen for SplashActivity without showing an
                    // error.
                    finish();
                    Intent splashActivityIntent = new Intent(getApplicationContext(),SplashActivity.class);
                    startActivity(splashActivityIntent);
                }
            } catch (ClientProtocolException e) {
                Log.w("HTTP2:", e);
                content  = e.getMessage();
                error = true;
                cancel(true);
            } catch (IOException e) {
                Log.w("HTTP3:", e);
                content  = e.getMessage();
                error = true;
                cancel(true);
            }catch (Exception e) {
                Log.w("HTTP4:", e);
                content  = e.getMessage();
                error = true;
                cancel(true);
            }
            // Returns the content field, which is null on the normal paths and the exception
            // message after a catch.
            return content;
        }
        @Override
        protected void onCancelled() {
            dialog.dismiss();
            Toast toast = Toast.makeText(EnterOTPActivity.this,"Error connecting to Server", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 25, 400);
            toast.show();
        }
        @Override
        protected void onPostExecute(String content) {
            dialog.dismiss();
            if(error){
                Toast toast = Toast.makeText(EnterOTPActivity.this,content, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 25, 400);
                toast.show();
            }
        }
    }


    /**
     * Back simply finishes this screen.
     */
    @Override    public void onBackPressed(){
        finish();
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }


    /**
     * Returns 0 for no network, 1 for Wi-Fi and 2 for mobile, and toasts the matching text.
     * Another active network type returns 0 with an empty status, so no toast is shown.
     */
    public int getConnectivityStatus() {
        int connected=0;
        String status="";
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                status="You are connected to a WiFi Network";
                connected=1;
            }
            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                status="You are connected to a Mobile Network";
                connected=2;
            }
        } else{status="No internet Connectivity";}
        if (status.length() > 0) {
            Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }
    /**
     * Shows a modal, non-cancelable message whose Ok button only dismisses it. Callers invoke it
     * from the main thread, either from the click handler or from the posted runnable.
     */
    private void alertMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Snapshots the current fields into the extras passed to the next screens. "custId" carries
     * custUserId, and the OTP or MPIN comes from the input box as it is now.
     */
    private Bundle getBundleResult() {

        Bundle result = new Bundle();
        result.putString("balance", balance);
        result.putString("actNum", actNum);
        result.putString("bankCode", bankCode);
        result.putString("creditActName",creditActName);
        result.putString("otpNo", otpNo.getText().toString());
        result.putString("category", category);
        result.putString("custId", custUserId);
        result.putString("custPwd", custPwd);
        result.putString("customerName",customerName);
        result.putString("selectedStore", selectedStore);
        result.putString("customerId", customerId);
        result.putString("PIN_ACTIVITY", firsttimeLogin);

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (alarmManager!= null) {
            alarmManager.cancel(pendingIntent);
            Log.v("Second Activity", "Scheduled Alarm Cancelled");
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
    }
}
