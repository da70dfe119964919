/*
 * Shows the account number, product type and balance of the account tapped on BalanceActivity. The
 * number is parsed from the AccountNo extra in the same way as StatementActivity, then matched
 * against the account list passed in listData. Back returns to BalanceActivity with the same
 * extras.
 */
package arc.pay.peringandoor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class TransactionDetailsActivity extends AppCompatActivity {
	ImageButton backButton;
	TextView accountNumber, productType, accountBalance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.transactiondetailsscreen);
		backButton = (ImageButton) findViewById(R.id.backButton);
		accountNumber = (TextView) findViewById(R.id.accountNumber);
		productType = (TextView) findViewById(R.id.productType);
		accountBalance = (TextView) findViewById(R.id.accountBalance);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// "Account No : <number> ,\n Balance : <balance>", the row tapped on BalanceActivity
		String actNum = getIntent().getStringExtra("AccountNo").split(":")[1].substring(0, 14).trim();
		// The outer list built by IndexActivity; element 0 holds the account strings.
		ArrayList listData = (ArrayList) getIntent().getSerializableExtra("listData");
		for (Object account : (ArrayList) listData.get(0)) {
			// ["number","balance","product type"]
			String[] fields = ((String) account).replaceAll("\\[", "").replaceAll("\\]", "").replace("\"", "").split(",");
			// With no match the views keep their layout text. If several rows match, the last one
			// wins.
			if (fields[0].trim().equals(actNum)) {
				accountNumber.setText("Account No : " + fields[0].trim());
				productType.setText("Product Type : " + fields[2].trim());
				accountBalance.setText("Balance : Rs. " + fields[1].trim());
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		Intent intent = new Intent(TransactionDetailsActivity.this, BalanceActivity.class);
		intent.putExtras(getIntent().getExtras());
		startActivity(intent);
	}
}
