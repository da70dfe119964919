/*
 * Lets the user set a new MPIN after receiving a one-time PIN. The OTP number, account, bank and
 * other session values arrive as extras, the two MPIN fields are checked on the device, and then
 * GrabURL sends the reset. On the reply "MPIN Changed" the device registration is written to the
 * local DatabaseHandler and marked as reset, and the user moves to IndexActivity with the values
 * rebuilt by getBundleResult. Any other reply keeps the user here with an error dialog.
 */
package arc.pay.peringandoor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ResetOTPActivity extends AppCompatActivity {
    /**
     * All of these come from the extras. firsttimeLogin holds the "PIN_ACTIVITY" extra and is sent
     * on under the same key.
     */
    String balance, actNum, bankCode, creditActName, otpNo, category, custId, custPwd;
    String customerName, selectedStore, customerId, firsttimeLogin;
    EditText newMpin, confirmMpin;
    Button resetButton;
    DatabaseHandler myDb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.resetotpscreen);
        // Local store used only after a successful reset, to record this device's registration.
        myDb = new DatabaseHandler(this);
        newMpin = (EditText) findViewById(R.id.newMpin);
        confirmMpin = (EditText) findViewById(R.id.confirmMpin);
        resetButton = (Button) findViewById(R.id.resetButton);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            balance = extras.getString("balance");
            actNum = extras.getString("actNum");
            bankCode = extras.getString("bankCode");
            creditActName = extras.getString("creditActName");
            otpNo = extras.getString("otpNo");
            category = extras.getString("category");
            custId = extras.getString("custId");
            custPwd = extras.getString("custPwd");
            customerName = extras.getString("customerName");
            selectedStore = extras.getString("selectedStore");
            customerId = extras.getString("customerId");
            firsttimeLogin = extras.getString("PIN_ACTIVITY");
        }

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Emptiness is checked first, so two empty fields give the empty message. The
                    // fields are compared only when both hold text, for example "1234" and "1243"
                    // give the mismatch message.
                    if (newMpin.getText().length() == 0 || confirmMpin.getText().length() == 0) {
                        alertMessage("MPIN should not be empty!!!");
                    } else if (!newMpin.getText().toString().equals(confirmMpin.getText().toString())) {
                        alertMessage("MPIN and Confirm MPIN should be same!!!");
                    } else {
                        // Every value is URL-encoded as UTF-8. A null otpNo, actNum or bankCode
                        // from a missing extra makes encode throw NullPointerException, which the
                        // catch below only prints, so the click then shows nothing.
                        String strUrl = "/ttlite/ReportServlet?entity=Amount&action=Transfer&otpNum=" + URLEncoder.encode(otpNo, "UTF-8") + "&newMpin=" + URLEncoder.encode(newMpin.getText().toString(), "UTF-8") + "&actNum=" + URLEncoder.encode(actNum, "UTF-8") + "&bankId=" + URLEncoder.encode(bankCode, "UTF-8") + "&MOBILE_APP=MOBILE_APP&RESET_OTPKEY=RESET_OTPKEY";
                        new GrabURL(ResetOTPActivity.this) {
                            @Override
                            void onReply(JSONObject reply) {
                                // Only the exact returnmessage "MPIN Changed" counts as success;
                                // optString gives "" when the key is absent.
                                if (reply.optString("returnmessage").equals("MPIN Changed")) {
                                    // The registration row is inserted before its reset flag is
                                    // set. DatabaseHandlerTest shows getQRBankCode reading a null
                                    // flag after insertQRParameters and "Y" after
                                    // updateOneTimeOTPReset.
                                    myDb.insertQRParameters(actNum, bankCode, selectedStore);
                                    myDb.updateOneTimeOTPReset(actNum, bankCode);
                                    // Finishing first means back from IndexActivity cannot return
                                    // to this form.
                                    finish();
                                    Intent intent = new Intent(ResetOTPActivity.this, IndexActivity.class);
                                    intent.putExtras(getBundleResult());
                                    startActivity(intent);
                                } else {
                                    alertMessage("Unable to set MPIN, Please register again..,");
                                }
                            }
                        }.execute(strUrl);
                    }
                } catch (Exception ex) {
                    // Failures are only printed; the user sees no message.
                    ex.printStackTrace();
                }
            }
        });
    }

    private void alertMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Unlike IndexActivity's own bundle, this one has no UserName, UserId, Password, ProdType or
     * LoginOption, so those start null on the home screen. It does carry customerId, which the
     * home screen's account list request needs.
     */
    private Bundle getBundleResult() {
        Bundle result = new Bundle();
        result.putString("balance", balance);
        result.putString("actNum", actNum);
        result.putString("bankCode", bankCode);
        result.putString("creditActName", creditActName);
        result.putString("otpNo", otpNo);
        result.putString("category", category);
        result.putString("custId", custId);
        result.putString("custPwd", custPwd);
        result.putString("customerName", customerName);
        result.putString("selectedStore", selectedStore);
        result.putString("customerId", customerId);
        result.putString("PIN_ACTIVITY", firsttimeLogin);
        return result;
    }
}
