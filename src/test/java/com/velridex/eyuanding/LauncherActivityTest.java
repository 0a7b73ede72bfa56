/*
 * Drives LauncherActivity under Robolectric with a paused main looper, so every delay the launcher
 * posts is checked to the millisecond. launch() records postedAt, and idleUntil measures all waits
 * from that moment rather than from the current clock. On a first run the consent notice is
 * expected to appear at 100 ms. Accepting stores 100 under KEY_PRIVACY and opens MainActivity 1000
 * ms later. Refusing walks a chain of dialogs that ends either back at the notice or in exit. With
 * consent already stored, the notice never shows and MainActivity follows at 2000 ms.
 */
package com.velridex.eyuanding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welnelio.exchange2.widget.XWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * The one address the policy button and the notice's link handler are both expected to open
     * with ACTION_VIEW.
     */
    private static final String POLICY = "http://policy-host.example:5080/uie/policy.html";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests read and seed consent through this file. Robolectric gives each test a fresh
     * application, so the file starts empty and the first-run path applies unless a test writes
     * 100 first.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("tyoa", Context.MODE_PRIVATE);
    private LauncherActivity activity;
    /**
     * Uptime when the launcher was built, the zero point for idleUntil; the acceptance test moves
     * it to the moment of the click.
     */
    private long postedAt;

    /** Starts the launcher as the manifest names it, with one launch extra. */
    private void launch() {
        // Resolving the launch intent from the package manager proves the manifest makes this
        // activity the MAIN/LAUNCHER entry.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
        // Taken before setup(), so messages posted during onCreate are timed from here; the paused
        // clock stays put until the looper is idled.
        postedAt = SystemClock.uptimeMillis();
        activity = Robolectric.buildActivity(LauncherActivity.class, intent.putExtra("page", "home")).setup().get();
    }

    /** Runs the main looper up to the given number of milliseconds after postedAt. */
    private void idleUntil(long millis) {
        // Idles only the time still missing; for example, postedAt 5000, millis 100 and a current
        // time of 5099 gives a 1 ms idle that runs what is due at 5100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(postedAt + millis - SystemClock.uptimeMillis()));
    }

    private WebTipsView notice() {
        return activity.findViewById(R.id.webTipView);
    }

    private String text(int id) {
        return ((TextView) notice().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        notice().findViewById(id).performClick();
    }

    /**
     * Checks the label before clicking, so a test fails on the wrong dialog instead of pressing an
     * unexpected button. Idling afterwards lets the click's follow-up, a next dialog or a started
     * activity, run.
     */
    private void clickDialog(int which, String expectedButton) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(expectedButton, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * AppInitService must already be started when this is called, while MainActivity must start at
     * exactly delay ms and carry the launch's "page" extra.
     */
    private void assertOpensMainWithExtras(long delay) {
        assertEquals(AppInitService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // One millisecond short of the delay, nothing may have started, which proves the delay is
        // not shorter than stated.
        idleUntil(delay - 1);
        assertNull(shadowOf(app).getNextStartedActivity());
        idleUntil(delay);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("home", main.getStringExtra("page"));
        assertTrue(activity.isFinishing());
    }

    private void assertViewsPolicy() {
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(POLICY, view.getDataString());
    }

    @Test
    public void appStartsAsCqcisAppAndLaunchesTheLauncher() {
        // The manifest's application class is expected to be CqcisApp, and its static getApp()
        // must return that same instance.
        assertTrue(app instanceof CqcisApp);
        assertSame(app, CqcisApp.getApp());
        launch();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void firstRunShowsTheNoticeAfter100ms() {
        launch();
        idleUntil(99);
        assertFalse(notice().isShowing());
        idleUntil(100);
        assertTrue(notice().isShowing());
        assertEquals("e园丁智慧系统使用须知", text(R.id.textTitle));
        assertEquals("拒绝", text(R.id.textLeft));
        assertEquals("同意", text(R.id.textRight));
        WebView web = notice().findViewById(R.id.web);
        assertTrue(web instanceof XWebView);
        // The notice's web view is built on a context other than the activity itself.
        assertNotSame(activity, web.getContext());
        // The policy text arrives through loadData as HTML, not as a loaded URL, so the last load
        // data is inspected.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("e园丁隐私政策"));
        assertEquals("text/html; charset=UTF-8", shadowOf(web).getLastLoadData().mimeType);
    }

    @Test
    public void acceptingStoresConsentAndOpensMainAfter1000ms() {
        launch();
        idleUntil(100);
        click(R.id.textRight);
        // Hiding the notice moves the paused clock a frame on before the delayed message is posted.
        postedAt = SystemClock.uptimeMillis();
        // Consent is stored as the number 100; 0 is the default this test reads when nothing was
        // stored.
        assertEquals(100, prefs.getInt(LauncherActivity.KEY_PRIVACY, 0));
        assertFalse(notice().isShowing());
        assertOpensMainWithExtras(1000);
    }

    @Test
    public void refusingOffersThePolicyAndExitsWithoutConsent() {
        launch();
        idleUntil(100);
        // Refusing once offers a dialog whose positive button opens the policy outside the app.
        click(R.id.textLeft);
        clickDialog(DialogInterface.BUTTON_POSITIVE, "查看协议");
        assertViewsPolicy();

        // A second round, where keeping the refusal leads to a further dialog whose positive
        // button returns to the notice without finishing.
        click(R.id.textLeft);
        clickDialog(DialogInterface.BUTTON_NEGATIVE, "仍不同意");
        clickDialog(DialogInterface.BUTTON_POSITIVE, "再次看看");
        assertTrue(notice().isShowing());
        assertFalse(activity.isFinishing());

        // The final round exits: the activity finishes, no consent is saved and no other activity
        // starts.
        click(R.id.textLeft);
        clickDialog(DialogInterface.BUTTON_NEGATIVE, "仍不同意");
        clickDialog(DialogInterface.BUTTON_NEGATIVE, "退出应用");
        assertTrue(activity.isFinishing());
        assertEquals(0, prefs.getInt(LauncherActivity.KEY_PRIVACY, 0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void laterLaunchesOpenMainAfter2000ms() {
        // commit() writes synchronously, so consent is in place before the launcher reads it in
        // onCreate.
        prefs.edit().putInt(LauncherActivity.KEY_PRIVACY, 100).commit();
        launch();
        assertFalse(notice().isShowing());
        assertOpensMainWithExtras(2000);
    }

    @Test
    public void noticeLinksOpenThePolicyOutsideAndOthersInPlace() {
        launch();
        idleUntil(100);
        WebView web = notice().findViewById(R.id.web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the client handled the policy link itself by starting ACTION_VIEW;
        // returning false for any other address lets the web view load it in place.
        assertTrue(client.shouldOverrideUrlLoading(web, request(POLICY)));
        assertViewsPolicy();
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://localhost/other.html")));
        // Window creation is claimed as handled but opens nothing, so pop-ups from the notice go
        // nowhere.
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, null));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Long clicks are consumed, which keeps the web view's default long-press handling from
        // running.
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
    }

    /** A request whose only answer is its address, the one part the client reads. */
    private static WebResourceRequest request(String url) {
        // Every interface method returns the Uri, so a client calling anything other than getUrl
        // would fail on the cast.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }
}
