/*
 * Asks the server to send a new PIN for the account and bank passed in the intent extras as soon
 * as the screen is created, then tells the user the outcome in a dialog. The request goes through
 * an anonymous GrabURL, whose onReply picks the message. Pressing Ok on that dialog calls
 * onBackPressed, which finishes this screen and reopens EnterOTPActivity with the same extras it
 * was started with.
 */
package arc.pay.peringandoor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.forgotpasswordscreen);
        try {
            // The extras must hold actNum and bankCode. A null bundle or a missing value makes
            // this line or URLEncoder.encode throw inside the try, and the catch only prints the
            // trace, so no request is sent and no dialog appears.
            Bundle extras = getIntent().getExtras();
            String strUrl = "/ttlite/ReportServlet?entity=Amount&action=Transfer&actNum=" + URLEncoder.encode(extras.getString("actNum"), "UTF-8") + "&bankId=" + URLEncoder.encode(extras.getString("bankCode"), "UTF-8") + "&MOBILE_APP=MOBILE_APP&FORGOT_OTPKEY=FORGOT_OTPKEY";
            new GrabURL(this) {
                @Override
                void onReply(JSONObject reply) {
                    // Only the exact returnmessage "OTP Sent" counts as success. optString gives
                    // "" when the key is absent, so any other reply shows the not-found message.
                    if (reply.optString("returnmessage").equals("OTP Sent")) {
                        alertMessage("A new PIN has been sent to your registered mobile number by SMS");
                    } else {
                        alertMessage("Record does not exist with our Database,Please visit bank and activate");
                    }
                }
            }.execute(strUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(ForgotPasswordActivity.this, EnterOTPActivity.class);
        // The original extras are handed back unchanged, so EnterOTPActivity again receives actNum
        // and bankCode.
        intent.putExtras(getIntent().getExtras());
        startActivity(intent);
    }

    private void alertMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so Ok is the only way out, and Ok always leads back to
        // EnterOTPActivity.
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                onBackPressed();
            }
        });
        builder.create().show();
    }
}
