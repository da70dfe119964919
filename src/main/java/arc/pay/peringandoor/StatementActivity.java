/*
 * Shows the statement of one account. The account number is parsed from the AccountNo extra, its
 * transactions are fetched through GrabURL, and each transaction becomes one text row in the list.
 * The on-screen back button and the back key both return to BalanceActivity with the extras this
 * screen received.
 */
package arc.pay.peringandoor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatementActivity extends AppCompatActivity {
	ImageButton backButton;
	ListView statementList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.statementscreen);
		backButton = (ImageButton) findViewById(R.id.backButton);
		statementList = (ListView) findViewById(R.id.statementList);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// "Account No : <number> ,\n Balance : <balance>", the row tapped on BalanceActivity
		String actNum = getIntent().getStringExtra("AccountNo").split(":")[1].substring(0, 14).trim();
		String url = "/ttlite/ReportServlet?entity=Account&action=Statement&actNum=" + actNum + "&MOBILE_APP=MOBILE_APP&STATEMENT_KEY=STATEMENT_KEY";
		new GrabURL(this) {
			@Override
			void onReply(JSONObject reply) {
				ArrayList<String> rows = new ArrayList<String>();
				// A missing TransactionList gives null, which ends the loop at once and leads to
				// the placeholder row.
				JSONArray list = reply.optJSONArray("TransactionList");
				for (int i = 0; list != null && i < list.length(); i++) {
					// date, transId, DR/CR, amount, other account, remarks
					JSONArray t = list.optJSONArray(i);
					// For example ["d","T1","CR","40","5330010000002","rent"] becomes "d  T1\nCR
					// Rs. 40 from 5330010000002\nrent". Any type other than "DR" reads "from".
					rows.add(t.optString(0) + "  " + t.optString(1) + "\n" + t.optString(2) + " Rs. " + t.optString(3)
							+ (t.optString(2).equals("DR") ? " to " : " from ") + t.optString(4) + "\n" + t.optString(5));
				}
				// A placeholder keeps the list from showing up blank when there are no
				// transactions.
				if (rows.isEmpty()) {
					rows.add("No transactions");
				}
				statementList.setAdapter(new ArrayAdapter<String>(StatementActivity.this, android.R.layout.simple_list_item_1, rows));
			}
		}.execute(url);
	}

	@Override
	public void onBackPressed() {
		finish();
		Intent intent = new Intent(StatementActivity.this, BalanceActivity.class);
		intent.putExtras(getIntent().getExtras());
		startActivity(intent);
	}
}
