/*
 * Drives BookActivity under Robolectric and checks what it loads into the WebView and shows in the
 * page counter. Each test opens a reader with open(), then calls layOut to report a page count,
 * column width and gap, as the page would. The reader's response is read back through lastUrl and
 * counter. Page turns come from fling, which plays timed touch streams. idle advances the main
 * looper's clock so delayed UI work runs. Font size and the last page go through the default
 * SharedPreferences, so a second activity in the same test reads what the first saved.
 */
package kk.islamcmarriage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kk.islamicmarriage.R;

/**
 * Robolectric's WebView runs no script, so each test does the page's part: it finishes the page
 * and reports the layout through the "interface" bridge, as the injected script would.
 */
@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {
	private static final String BOOK = "file:///android_asset/source/marriage.html";
	/** Robolectric's WebView never takes a size; a real one fills the phone's width like this. */
	private static final int WIDTH = 320;

	@Test
	public void readsTheBookInColumnsOneViewWide() {
		BookActivity book = open();
		// Before any layout is reported, the only load is the book itself; the column and font
		// settings arrive in a later load.
		assertEquals(BOOK, lastUrl(book));

		layOut(book, 4);
		// The column width equals the view's width, so one column fills the screen and each column
		// is one page.
		assertTrue(lastUrl(book).contains("['-webkit-column-width'] = '" + WIDTH + "px'"));
		assertTrue(lastUrl(book).contains("fontSize = '15px'"));
		// Lets UI work posted after layout run before the counter and visibility are read.
		idle(1000);
		assertEquals("1/4", counter(book));
		assertEquals(View.VISIBLE, web(book).getVisibility());
	}

	@Test
	public void swipesTurnPagesWithinTheBook() {
		BookActivity book = open();
		layOut(book, 3);
		idle(1000);

		// A 200px leftward move in 100ms turns forward; the offset is (page - 1) × WIDTH, 320 for
		// page 2, without the reported gap of 6.
		fling(book, 300, 100, 100);
		assertEquals("2/3", counter(book));
		assertTrue(lastUrl(book).contains("translate3d(-" + WIDTH + "px,0px,0px)"));
		fling(book, 300, 100, 100);
		fling(book, 300, 100, 100);
		// The third forward swipe on a three-page book stays on page 3.
		assertEquals("3/3", counter(book));
		assertTrue(lastUrl(book).contains("translate3d(-" + 2 * WIDTH + "px,0px,0px)"));

		fling(book, 100, 300, 100);
		fling(book, 100, 300, 100);
		fling(book, 100, 300, 100);
		assertEquals("1/3", counter(book));
		// Three back swipes from page 3 stop at page 1, whose offset is written with a sign as
		// "-0px".
		assertTrue(lastUrl(book).contains("translate3d(-0px,0px,0px)"));

		// An 80px move in 100ms is not taken as a swipe.
		fling(book, 300, 220, 100); // too short
		// A 150px move takes 1000ms here, about 150px a second, and is not taken as a swipe.
		fling(book, 300, 150, 1000); // too slow
		assertEquals("1/3", counter(book));
	}

	@Test
	public void fontSizeChangesByTwoIsKeptAndUsedByTheNextReader() {
		BookActivity book = open();
		shadowOf(book).clickMenuItem(R.id.font_increase);
		shadowOf(book).clickMenuItem(R.id.font_increase);
		shadowOf(book).clickMenuItem(R.id.font_decrease);
		// Each step changes the size by 2, so 15 → 17 → 19 → 17, and the key holds the pixel size
		// itself.
		assertEquals(17, preferences().getInt("fontsizeIndex", 0));
		// A font change reloads the book page, so the new size only appears after the next layOut.
		assertEquals(BOOK, lastUrl(book));
		layOut(book, 4);
		assertTrue(lastUrl(book).contains("fontSize = '17px'"));

		// A new activity reads the saved size; the default of 15 is not used here.
		BookActivity next = open();
		layOut(next, 4);
		assertTrue(lastUrl(next).contains("fontSize = '17px'"));
	}

	@Test
	public void goToPageOpensAValidPageAndRefusesOthers() {
		BookActivity book = open();
		layOut(book, 4);
		idle(1000);
		shadowOf(book).clickMenuItem(R.id.goto_page);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shows the total reported by the last layout.
		assertEquals(" / 4", ((TextView) dialog.findViewById(R.id.totalPage)).getText().toString());
		EditText field = dialog.findViewById(R.id.page_no);
		Button go = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

		go.performClick();
		// The toast texts must match the activity's strings exactly.
		assertEquals("Filed is empty", ShadowToast.getTextOfLatestToast());
		// 0 and 5 lie just outside pages 1 to 4; a refused number keeps the dialog open.
		for (String invalid : new String[] { "0", "5" }) {
			field.setText(invalid);
			go.performClick();
			assertEquals("Invalid page", ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
		}

		field.setText("3");
		go.performClick();
		assertFalse(dialog.isShowing());
		// Going to a page reloads the book, and the move to page 3 waits for the next layout.
		assertEquals(BOOK, lastUrl(book));
		layOut(book, 4);
		idle(1000);
		assertEquals("3/4", counter(book));
		assertTrue(lastUrl(book).contains("translate3d(-" + 2 * WIDTH + "px"));
	}

	@Test
	public void reopensOnThePageLeft() {
		// Kept as a controller so the test can pause the activity, which saves the page.
		ActivityController<BookActivity> controller = Robolectric.buildActivity(BookActivity.class).setup();
		BookActivity book = controller.get();
		layOut(book, 4);
		idle(1000);
		fling(book, 300, 100, 100);
		fling(book, 300, 100, 100);
		controller.pause();
		// The page is saved 1-based: after two forward swipes from page 1 it is 3.
		assertEquals(3, preferences().getInt("recentPageNo", 0));

		BookActivity next = open();
		layOut(next, 4);
		idle(1000);
		assertTrue(lastUrl(next).contains("translate3d(-" + 2 * WIDTH + "px"));
		// The counter for the restored page appears only after a second wait.
		idle(1000);
		assertEquals("3/4", counter(next));
		assertEquals(View.VISIBLE, web(next).getVisibility());
	}

	@Test
	public void rateUsAndMoreAppsOpenTheStore() {
		BookActivity book = open();
		int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
		shadowOf(book).clickMenuItem(R.id.action_rate_us);
		Intent rate = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=kk.islamicmarriage", rate.getDataString());
		assertEquals(flags, rate.getFlags());

		shadowOf(book).clickMenuItem(R.id.action_more_apps);
		Intent more = shadowOf(book).getNextStartedActivity();
		assertEquals("market://search?q=pub:Example Publisher", more.getDataString());
		assertEquals(flags, more.getFlags());
	}

	@Test
	public void aboutUsShowsItsDialog() {
		BookActivity book = open();
		shadowOf(book).clickMenuItem(R.id.info_icon);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("About us", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getView() instanceof LinearLayout);
	}

	@Test
	public void adBannerShowsOnceTheAdLoads() {
		// Only create() is called, so the ad's posted load has not run yet.
		BookActivity book = Robolectric.buildActivity(BookActivity.class).create().get();
		View ad = book.findViewById(R.id.adView);
		assertEquals(View.GONE, ad.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, ad.getVisibility());
	}

	private BookActivity open() {
		return Robolectric.buildActivity(BookActivity.class).setup().get();
	}

	/**
	 * setRight with left at 0 gives the view a width of WIDTH. onPageFinished comes before the
	 * bridge calls, as in a real load.
	 */
	private void layOut(BookActivity book, int pages) {
		WebView webView = web(book);
		webView.setRight(WIDTH);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, BOOK);
		BookActivity.JSInterface bridge = (BookActivity.JSInterface) shadowOf(webView)
				.getJavascriptInterface("interface");
		bridge.setPageCount(pages);
		bridge.setColumnWidth(WIDTH);
		bridge.setColumnGap(6);
	}

	/**
	 * With fromX 300, toX 100 and millis 100, moves go to x = 280, 260, … 120 at 10ms steps, then
	 * up at 100 at t + 100.
	 */
	private void fling(BookActivity book, float fromX, float toX, long millis) {
		long t = SystemClock.uptimeMillis();
		book.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		// Evenly spaced moves give a steady speed of (toX - fromX) / millis, here 2px per ms.
		for (long m = 10; m < millis; m += 10) {
			float x = fromX + (toX - fromX) * m / millis;
			book.dispatchTouchEvent(MotionEvent.obtain(t, t + m, MotionEvent.ACTION_MOVE, x, 200, 0));
		}
		book.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, toX, 200, 0));
		// Lets any animation or update posted by the swipe finish before the caller reads state.
		idle(millis);
	}

	private void idle(long millis) {
		// Robolectric's paused main looper runs only tasks due within this much simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private WebView web(BookActivity book) {
		return book.findViewById(R.id.webview1);
	}

	private String lastUrl(BookActivity book) {
		return shadowOf(web(book)).getLastLoadedUrl();
	}

	private String counter(BookActivity book) {
		return ((TextView) book.findViewById(R.id.pageNoText)).getText().toString();
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
