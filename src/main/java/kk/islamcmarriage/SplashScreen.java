/*
 * Shows the splash layout for about one second on a background thread, then opens BookActivity and
 * closes itself.
 */
package kk.islamcmarriage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import kk.islamicmarriage.R;

public class SplashScreen extends Activity {

	SharedPreferences prefs;
	Thread splashThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splashxml);
		prefs = getSharedPreferences("kk", MODE_PRIVATE);
		splashThread = new Thread() {
			public void run() {
				try {
					// Nothing notifies this monitor, so the wait simply times out; any exception
					// is ignored so the app still moves on.
					synchronized (this) {
						wait(1000);
					}
				} catch (Exception e) {
				}
				
				Intent in = new Intent();
				in.setClass(SplashScreen.this, BookActivity.class);
				startActivity(in);
				// Finishing keeps Back from returning here.
				finish();
			}
		};
		splashThread.start();
	}
}
