/*
 * Home screen that copies the session values from its intent extras into fields and passes them
 * on, rebuilt by getBundleResult, to whichever screen a button opens. Each of the three buttons
 * finishes this screen first. "My accounts" first asks the server for the customer's account list
 * through GrabURL, and moves to BalanceActivity only when a non-empty list and a user name come
 * back. The transfer and settings buttons open FTIndexActivity and SettingsIndexActivity directly
 * through open.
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
import android.widget.ImageButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends AppCompatActivity {
	ImageButton myAccounts;
	ImageButton fundTransfer;
	ImageButton settings;

	/**
	 * Session values. They stay null when the intent has no extras, and are then forwarded as
	 * null.
	 */
	String userName;
	String UserId;
	String Password;
	String ProdType;
	String custId;
	String LoginOption;
	String actNum;
	String bankCode;
	String balance;
	String creditActName;
	String category;
	String selectedStore;
	String customerId;
	String customerName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.indexscreen);
		myAccounts = (ImageButton) findViewById(R.id.myAccounts);
		fundTransfer = (ImageButton) findViewById(R.id.fundTransfer);
		settings = (ImageButton) findViewById(R.id.settings);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			userName = extras.getString("UserName");
			UserId = extras.getString("UserId");
			Password = extras.getString("Password");
			ProdType = extras.getString("ProdType");
			custId = extras.getString("custId");
			LoginOption = extras.getString("LoginOption");
			actNum = extras.getString("actNum");
			bankCode = extras.getString("bankCode");
			balance = extras.getString("balance");
			creditActName = extras.getString("creditActName");
			category = extras.getString("category");
			selectedStore = extras.getString("selectedStore");
			customerId = extras.getString("customerId");
			customerName = extras.getString("customerName");
		}

		myAccounts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// customerId is appended without encoding, and a null customerId becomes the text
				// "null" in the query.
				String url = "/ttlite/ReportServlet?entity=Account&action=List&customerId=" + customerId + "&MOBILE_APP=MOBILE_APP&ACCOUNT_LIST=ACCOUNT_LIST";
				new GrabURL(IndexActivity.this) {
					@Override
					void onReply(JSONObject reply) {
						try {
							JSONArray array = reply.getJSONArray("AccountList");
							// Both a non-empty AccountList and a non-empty Username are required.
							// getJSONArray and getString throw JSONException when a key is
							// missing, and the catch shows the same "No accounts found" message.
							if (array.length() > 0 && reply.getString("Username").length() > 0) {
								ArrayList<String> accounts = new ArrayList<String>();
								for (int i = 0; i < array.length(); i++) {
									// Each element is stored as its toString, so a nested array
									// becomes JSON text such as ["number","balance","product
									// type"], which TransactionDetailsActivity later strips and
									// splits.
									accounts.add(array.get(i).toString());
								}
								ArrayList<ArrayList<String>> listData = new ArrayList<ArrayList<String>>();
								// The account list is the only element of the outer list, so
								// receivers read it with listData.get(0).
								listData.add(accounts);
								// The server's user name replaces the one from the extras before
								// getBundleResult copies it forward.
								userName = reply.getString("Username");
								finish();
								Intent intent = new Intent(IndexActivity.this, BalanceActivity.class);
								intent.putExtra("listData", listData);
								intent.putExtras(getBundleResult());
								startActivity(intent);
							} else {
								alertMessage("No accounts found");
							}
						} catch (JSONException e) {
							alertMessage("No accounts found");
						}
					}
				}.execute(url);
			}
		});
		fundTransfer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				open(FTIndexActivity.class);
			}
		});
		settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				open(SettingsIndexActivity.class);
			}
		});
	}

	/**
	 * Shared by the transfer and settings buttons. Finishing before starting removes this screen
	 * from the back stack, so back on the next screen does not return here.
	 */
	private void open(Class<?> screen) {
		finish();
		Intent intent = new Intent(IndexActivity.this, screen);
		intent.putExtras(getBundleResult());
		startActivity(intent);
	}

	private void alertMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this);
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			// Only closes the dialog, so the user stays on the home screen and can retry.
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Only the keys held in fields are forwarded; any other incoming extra is dropped. Password
	 * goes out under both "Password" and "custPwd", so screens reading either key get the same
	 * value.
	 */
	private Bundle getBundleResult() {
		Bundle resultBundle = new Bundle();
		resultBundle.putString("UserName", userName);
		resultBundle.putString("UserId", UserId);
		resultBundle.putString("Password", Password);
		resultBundle.putString("ProdType", ProdType);
		resultBundle.putString("custId", custId);
		resultBundle.putString("LoginOption", LoginOption);
		resultBundle.putString("actNum", actNum);
		resultBundle.putString("bankCode", bankCode);
		resultBundle.putString("balance", balance);
		resultBundle.putString("creditActName", creditActName);
		resultBundle.putString("category", category);
		resultBundle.putString("custPwd", Password);
		resultBundle.putString("selectedStore", selectedStore);
		resultBundle.putString("customerId", customerId);
		resultBundle.putString("customerName", customerName);
		return resultBundle;
	}
}
