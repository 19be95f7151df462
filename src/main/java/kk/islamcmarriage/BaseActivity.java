package kk.islamcmarriage;

import android.app.Activity;

/** The Activity that the app's screens build on. */
public class BaseActivity extends Activity {
}
