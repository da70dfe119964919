/*
 * Full-screen splash that waits three seconds on a background thread. If DatabaseHandler.getQRCode
 * returns true, it opens EnterOTPActivity with PIN_ACTIVITY set to ALREADY_REGISTERD; otherwise it
 * opens RegisterActivity, and the splash finishes.
 */
package arc.pay.peringandoor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SplashActivity extends Activity {
	
	private View view;
	 Context context;
	 String urlPath = "";
	 DatabaseHandler myDb;
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.homescreen);
		myDb = new DatabaseHandler(this);
		
  		Thread logoTimer = new Thread() {
			
  			@Override
			public void run() {

				// The finally block runs even when the sleep is interrupted, so the choice of next
				// screen still happens.
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// the splash that was left during the delay has finished and opens nothing
					if (isFinishing()) {
						return;
					}
					if(myDb.getQRCode()) {
						finish();
						Bundle _data = new Bundle();
						Intent i = new Intent(SplashActivity.this,EnterOTPActivity.class);
						_data.putString("PIN_ACTIVITY", "ALREADY_REGISTERD");
						i.putExtras(_data);
						startActivityForResult(i, 0);
					}
					else {
						Intent _intent = new Intent(SplashActivity.this,RegisterActivity.class);
						startActivityForResult(_intent, 0);
						finish();
					}
				}
			}
		};
		logoTimer.start();

	}


	@Override
	protected void onPause() {

		super.onPause();
		// Finishing on every pause means the splash is not shown again when the user comes back.
		finish();

	}

}
