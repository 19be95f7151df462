/*
 * Shows a bundled HTML book in a WebView, laid out as CSS columns one screen wide, with horizontal
 * swipes turning the pages. After each load, MyWebViewClient injects a script that styles the body
 * and reports the page count, column width and gap back through JSInterface into this activity's
 * fields. goToPage then shifts the body by whole column widths. Font size and the last page are
 * kept in default SharedPreferences under "fontsizeIndex" and "recentPageNo". While loading, the
 * WebView is hidden and the menu disabled, and delayed Handler posts undo this after fixed delays.
 */
package kk.islamcmarriage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import kk.islamicmarriage.R;

public class BookActivity extends BaseActivity {
	private WebView webView;
	private TextView loadingText;
	private TextView pageNoText;
	/**
	 * Created on the main thread, so its posts run there; JSInterface uses it to get back onto the
	 * UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * PageCount, columnWidth and columnGap are written only by JSInterface; currentPageIndex is
	 * 1-based.
	 */
	private int PageCount, currentPageIndex, columnWidth, columnGap, displayWidth,
			fontsizevalue;
	private SharedPreferences preferences;
	private Menu menu;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_activity);
		setTitle(getString(R.string.app_name));

		gestureDetector = new GestureDetector(this, new MyGestureDetector());
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		webView = findViewById(R.id.webview1);
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposed to the page as window.interface, the name the injected script calls.
		webView.addJavascriptInterface(new JSInterface(), "interface");
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		pageNoText = findViewById(R.id.pageNoText);
		loadingText = findViewById(R.id.loadingText);

		// Admob
			adView = findViewById(R.id.adView);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adView.setVisibility(View.VISIBLE);
				}
			});

			adView.loadAd(new AdRequest.Builder().build());

		// page turning is done by swipe gestures only
		webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every event stops the WebView from scrolling by itself; swipes still
				// reach the gesture detector through dispatchTouchEvent.
				return true;
			}
		});

		// Defaults are a 15px font and page 1.
		fontsizevalue = preferences.getInt("fontsizeIndex", 15);
		currentPageIndex = preferences.getInt("recentPageNo", 1);
		// A saved page above 1 takes the path that also schedules a jump to that page.
		if (currentPageIndex == 1) {
			reloadWebView();
		} else {
			firstTimeWebviewLoading();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.book_activity_menus, menu);
		this.menu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnres = true;
		switch (item.getItemId()) {
		case R.id.font_increase:
			// Steps are 2px, saved with a synchronous commit before the reload re-paginates the
			// text at the new size.
			fontsizevalue = fontsizevalue + 2;
			preferences.edit().putInt("fontsizeIndex", fontsizevalue).commit();
			reloadWebView();
			break;
		case R.id.font_decrease:
			fontsizevalue = fontsizevalue - 2;
			preferences.edit().putInt("fontsizeIndex", fontsizevalue).commit();
			reloadWebView();
			break;
		case R.id.goto_page:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Goto Page");
			View dialogView = View.inflate(this, R.layout.goto_page, null);
			final EditText pageNoField = dialogView
					.findViewById(R.id.page_no);
			TextView totalPage = dialogView
					.findViewById(R.id.totalPage);
			// Shows the count from the script's last report.
			totalPage.setText(" / " + PageCount);
			builder.setView(dialogView);
			builder.setPositiveButton("Go",
					new DialogInterface.OnClickListener() {
						// Left empty because the real handler is set on the button after show(),
						// when getButton can return it.
						public void onClick(DialogInterface dialogInterface, int which) {

						}
					});
			builder.setNegativeButton("Cancel", null);
			final AlertDialog dialog = builder.create();
			dialog.show();
			// replace the default listener so the dialog stays open on invalid input
			Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			theButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!TextUtils.isEmpty(pageNoField.getText())) {
						int pageNo;
						try {
							pageNo = Integer.parseInt(pageNoField.getText()
									.toString());
						} catch (NumberFormatException e) {
							// too long for an int, so above any page count
							pageNo = Integer.MAX_VALUE;
						}
						// With PageCount 40, "0" and "41" are rejected, "12" is accepted, and a
						// value too big for an int is rejected through MAX_VALUE.
						if (pageNo != 0 && pageNo <= PageCount) {
							dialog.dismiss();
							currentPageIndex = pageNo;
							// A full reload, so the page is laid out again before onPageFinished
							// jumps to the new index.
							reloadWebView();
						} else
							Toast.makeText(BookActivity.this, "Invalid page", Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(BookActivity.this, "Filed is empty", Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.action_rate_us:
			doRateUs();
			break;
		case R.id.info_icon:
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("About us");
				 dialogView = View.inflate(this,
						R.layout.about_us_dialog, null);
			
			b.setView(dialogView);
			b.setPositiveButton("Ok", null);
			AlertDialog d = b.create();
			d.show();
			break;
		case R.id.action_more_apps:
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:Example Publisher"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivity(intent);
			break;
		default:
			returnres = super.onOptionsItemSelected(item);
			break;
		}
		return returnres;
	}

	/**
	 * Opens the store details page for this app's own package id.
	 */
	private void doRateUs() {
		String packageName = getApplicationContext().getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(intent);
	}

	/**
	 * Distances are in pixels and speed in pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gestureDetector;

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// The finger moving left means the next page: from x 600 to x 450 is 150, over 100, so
			// it turns if the speed is above 200.
			if ((e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE)
					&& (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
				if (currentPageIndex < PageCount) {
					// Pre-increment updates the field before it is passed on; the bound keeps the
					// index at or below PageCount, and the check below keeps it at 1 or more.
					goToPage(++currentPageIndex, false);
				}
			} else if ((e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE)
					&& (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
				if (currentPageIndex > 1) {
					goToPage(--currentPageIndex, false);
				}
			}
			return false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// The views handle the event first, then the detector sees every event, including those
		// the WebView's listener consumed.
		super.dispatchTouchEvent(e);
		gestureDetector.onTouchEvent(e);
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved on every pause, so the next onCreate reopens at this page.
		preferences.edit().putInt("recentPageNo", currentPageIndex).commit();
	}

	class MyWebViewClient extends WebViewClient {
		public void onPageFinished(final WebView view, String url) {
			// The view's own width becomes the CSS column width, so each column fills the screen.
			displayWidth = view.getWidth();
			String js = "var d = document.getElementsByTagName('body')[0];";
			js += "d.style['-webkit-transition-property'] = '-webkit-transform';";
			js += "d.style['-webkit-transform-origin'] = \"0 0\";";
			js += "d.style['-webkit-transition-duration'] = '500ms';";
			js += "d.style['-webkit-transition-timing-function'] = 'linear';";
			// Padding is 2% of the screen: a 360px-wide screen gives padval 7, a 14px column gap
			// and 7px side padding.
			js += "var padval = parseInt((screen.width*2)/100);";
			js+= "var botval = parseInt((window.innerHeight*2)/100);";
			js += "d.style['-webkit-column-gap'] = (padval*2)+'px';";
			js += "d.style['-webkit-column-width'] = '" + displayWidth
					+ "px';";
			js += "d.style['padding-left']=padval+'px';";
			js += "d.style['padding-right']=padval+'px';";
			js += "d.style['padding-top']=botval+'px';";
			js += "d.style['padding-bottom']=botval+'px';";
			js += "d.overflow = 'none';";
			js += "d.style['margin-left']='0px';";
			js += "d.style['margin-right']='0px';";
			js += "d.style.fontSize = '" + fontsizevalue + "px';";
			// Rounded up so a partial last column counts: scrollWidth 3600 over innerWidth 360
			// gives 10, and 3700 gives 11.
			js += "var pageCount = Math.ceil(document.body.scrollWidth / window.innerWidth);";
			js += "window.interface.setPageCount(pageCount);";
			js += "window.interface.setColumnWidth(window.innerWidth);";
			js += "window.interface.setColumnGap(padval);";
			// The script runs inside the page; its interface calls reach Java on another thread
			// and later update the fields.
			view.loadUrl("javascript:(function(){" + js + "})()");
			// Jumps using whatever columnWidth the activity holds at this moment.
			if (currentPageIndex > 1) {
				goToPage(currentPageIndex, false);
			}
			super.onPageFinished(view, url);
		}
	}

	private void firstTimeWebviewLoading() {
		webView.setVisibility(View.INVISIBLE);
		loadingText.bringToFront();
		// The menu is null until onCreateOptionsMenu has run, and then no items are toggled.
		if (menu != null) {
			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setEnabled(false);
			}
		}

		webView.loadUrl("file:///android_asset/source/marriage.html");
		// wait until pageCount variable set.
		// set current page Index
		handler.postDelayed(new Runnable() {
			public void run() {
				if (currentPageIndex > 1) {
					goToPage(currentPageIndex, false);
				}
			}
		}, 1000);
		// show the page and the page count
		handler.postDelayed(new Runnable() {
			public void run() {
				webView.setVisibility(View.VISIBLE);
				webView.bringToFront();
				// The label shows PageCount as last reported.
				pageNoText.setText(currentPageIndex + "/" + PageCount);
				if (menu != null) {
					for (int i = 0; i < menu.size(); i++) {
						menu.getItem(i).setEnabled(true);
					}
				}
			}
		}, 2000);
	}

	/**
	 * Shows the page again after 1s; moving to the right page is left to onPageFinished and
	 * setPageCount.
	 */
	private void reloadWebView() {
		webView.setVisibility(View.INVISIBLE);
		loadingText.bringToFront();
		if (menu != null) {
			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setEnabled(false);
			}
		}
		webView.loadUrl("file:///android_asset/source/marriage.html");
		handler.postDelayed(new Runnable() {
			public void run() {
				webView.setVisibility(View.VISIBLE);
				webView.bringToFront();
				pageNoText.setText(currentPageIndex + "/" + PageCount);
				if (menu != null) {
					for (int i = 0; i < menu.size(); i++) {
						menu.getItem(i).setEnabled(true);
					}
				}
			}
		}, 1000);
	}

	private void goToPage(int currentIndex, boolean isInitialView) {
		System.out.println("@@@@@@@@@@ goToPage :: " + currentIndex);
		// Page 4 with a 360px column gives a 1080px shift to the left.
		int moveWidth = ((currentIndex - 1) * columnWidth);
		String js;
		// The transform is animated by the 500ms linear transition set in onPageFinished; every
		// call here passes false.
		if (!isInitialView) {
			js = "var d = document.getElementsByTagName('body')[0];d.style['-webkit-transform'] = 'translate3d(-"
					+ moveWidth + "px,0px,0px)';";
		} else {
			js = "window.scrollTo( " + moveWidth + ", 0) ;";
		}
		webView.loadUrl("javascript:(function(){" + js + "})()");
		// Reads the field, which is the value every caller passes in.
		pageNoText.setText(currentPageIndex + "/" + PageCount);
	}

	/**
	 * The WebView calls these methods on its own thread, not the UI thread.
	 */
	public class JSInterface {
		@JavascriptInterface
		public void setPageCount(int newCount) {
			PageCount = newCount;
			// A smaller font can leave fewer pages than the one shown: move to the new last page.
			handler.post(new Runnable() {
				public void run() {
					if (currentPageIndex > PageCount) {
						currentPageIndex = PageCount;
						goToPage(currentPageIndex, false);
					}
				}
			});
		}

		@JavascriptInterface
		public void setColumnWidth(int newWidth) {
			// Receives window.innerWidth, the step goToPage uses per page.
			columnWidth = newWidth;
		}

		@JavascriptInterface
		public void setColumnGap(int newGap) {
			columnGap = newGap;
		}

	}
}
