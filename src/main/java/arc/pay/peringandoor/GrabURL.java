/*
 * A one-shot AsyncTask base for server calls: a screen subclasses it anonymously, implements
 * onReply and calls execute with a path and query string. onPreExecute shows a progress dialog on
 * the caller's activity. doInBackground builds the base address from three config entries and
 * posts to it. Then one of two methods dismisses the dialog: onPostExecute on success, or
 * onCancelled when the background step cancelled the task. AsyncTask allows each instance to be
 * executed only once, so every request needs a new subclass instance and gets its own dialog.
 */
package arc.pay.peringandoor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import arc.pay.propertiespath.ConfigUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The server request of ResetOTPActivity, ForgotPasswordActivity, IndexActivity and StatementActivity:
 * POSTs start/limit to the path on the server of the app's settings like the other screens' GrabURL and hands the JSON reply to onReply
 * on the main thread; a failed request shows "Error connecting to Server".
 */
abstract class GrabURL extends AsyncTask<String, Void, JSONObject> {
    /**
     * Connection timeout: 5 × 60 × 1000 = 300000 ms, which is five minutes.
     */
    private static final int REGISTRATION_TIMEOUT = 5 * 60 * 1000;
    /**
     * 50 × 60 × 1000 = 3000000 ms, which is fifty minutes. It is used both as the socket read
     * timeout and as the wait for a connection from the manager.
     */
    private static final int WAIT_TIMEOUT = 50 * 60 * 1000;
    private final Activity activity;
    private final ProgressDialog dialog;

    GrabURL(Activity activity) {
        this.activity = activity;
        dialog = new ProgressDialog(activity);
    }

    abstract void onReply(JSONObject reply);

    @Override
    protected void onPreExecute() {
        dialog.setMessage("Please wait...getting data...");
        dialog.show();
    }

    @Override
    protected JSONObject doInBackground(String... urls) {
        try {
            // Base address is HTTP_CONTEXT + PERINGANDOOR_SERVER_ADDRESS + ":" + APP_PORT_ADDRESS,
            // for example "<context><host>:<port>". The caller's "/ttlite/..." path is appended to
            // it. ConfigUtil reopens the properties file for each of the three reads.
            String urlPath = ConfigUtil.getProperty("HTTP_CONTEXT", activity) + ConfigUtil.getProperty("PERINGANDOOR_SERVER_ADDRESS", activity) + ":" + ConfigUtil.getProperty("APP_PORT_ADDRESS", activity);
            HttpClient httpclient = new DefaultHttpClient();
            HttpParams params = httpclient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
            ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
            // Only urls[0] is used, and any further execute arguments are ignored. The query
            // parameters travel in the URL, while the form body carries only start and limit.
            HttpPost httpPost = new HttpPost(urlPath + urls[0]);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("start", "0"));
            nameValuePairs.add(new BasicNameValuePair("limit", "109999000"));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httpPost);
            // A status other than 200 becomes an IOException, so it follows the same path as a
            // network failure.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException(response.getStatusLine().getReasonPhrase());
            }
            // The body is decoded as ISO-8859-1 and must be a JSON object. A JSON array or a
            // non-JSON body throws and is handled as a failed request.
            return new JSONObject(EntityUtils.toString(response.getEntity(), "iso-8859-1"));
        } catch (Exception e) {
            Log.w("HTTP4:", e);
            // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so onReply
            // never receives this null.
            cancel(true);
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        dialog.dismiss();
        Toast toast = Toast.makeText(activity, "Error connecting to Server", Toast.LENGTH_LONG);
        // The toast sits at the top, offset 25 px horizontally and 400 px vertically.
        toast.setGravity(Gravity.TOP, 25, 400);
        toast.show();
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        // The dialog is dismissed before onReply runs, so a subclass that finishes the activity or
        // shows its own dialog does so with no progress dialog left attached.
        dialog.dismiss();
        onReply(reply);
    }
}
