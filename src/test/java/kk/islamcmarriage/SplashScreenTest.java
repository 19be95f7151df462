/*
 * Checks the launch path: it starts SplashScreen with the launcher intent for the package. It then
 * waits for the splash thread and checks that the splash started BookActivity and is finishing.
 * Finally it opens that activity with the same intent and checks that it loads the book page; the
 * printed line reports what was started and shown.
 */
package kk.islamcmarriage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kk.islamicmarriage.R;

/** Starts the app as the launcher would; the README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void launcherOpensTheReaderAfterTheSplash() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("kk.islamicmarriage");
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		// Blocks until the splash thread ends, so the next activity has been started before the
		// test reads it.
		splash.splashThread.join();

		Intent opened = shadowOf(splash).getNextStartedActivity();
		assertEquals(BookActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		BookActivity book = Robolectric.buildActivity(BookActivity.class, opened).setup().get();
		WebView webView = book.findViewById(R.id.webview1);
		assertEquals("file:///android_asset/source/marriage.html", shadowOf(webView).getLastLoadedUrl());
		System.out.println("Started " + launch.getComponent().getClassName() + "; opened "
				+ book.getTitle() + " showing " + shadowOf(webView).getLastLoadedUrl());
	}
}
