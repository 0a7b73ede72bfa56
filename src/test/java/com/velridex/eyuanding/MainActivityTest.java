package com.velridex.eyuanding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.velridex.go.wxApplets.plugin.GowxAppletsPlugin;
import com.velridex.go.wxApplets.plugin.WeChatAppStandIn;
import com.velridex.photo.view.activity.ViewPagerActivity;
import com.velridex.photo.view.plugin.PhotoViewPlugin;

import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private WebView webView;
    private PluginManager plugins;

    @Before
    public void startShell() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // CordovaActivity gives its web view the id 100.
        webView = activity.findViewById(100);
        // The web view is the engine view, from which the CordovaWebView and its plugin manager
        // are reached.
        plugins = ((CordovaWebViewEngine.EngineView) webView).getCordovaWebView().getPluginManager();
    }

    private Intent exec(String service, String action, String args) {
        // The callback id is arbitrary; results sent back to JavaScript are not checked.
        plugins.exec(service, action, "callback1", args);
        // Gives null when the call started no activity, which the negative tests rely on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loadsTheStartPageWithBothPlugins() {
        assertEquals("https://localhost/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(plugins.getPlugin("PhotoViewPlugin") instanceof PhotoViewPlugin);
        assertTrue(plugins.getPlugin("GowxAppletsPlugin") instanceof GowxAppletsPlugin);
    }

    @Test
    public void picturePreviewOpensTheViewerWithJoinedPaths() {
        // The arguments are the paths array, the starting index and the URL prefix; the viewer
        // gets the paths joined by commas, here "a.png,b.png,c.png".
        Intent viewer = exec("PhotoViewPlugin", "picturePreview", "[[\"a.png\",\"b.png\",\"c.png\"],1,\"http://127.0.0.1/img/\"]");
        assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("a.png,b.png,c.png", viewer.getStringExtra(ViewPagerActivity.KEY_IMAGE_PATHS));
        assertEquals(1, viewer.getIntExtra(ViewPagerActivity.KEY_INDEX, -1));
        assertEquals("http://127.0.0.1/img/", viewer.getStringExtra(ViewPagerActivity.KEY_IMAGE_URL));
    }

    @Test
    public void picturePreviewStartsNothingForAnotherActionOrABadIndex() {
        // Neither an unknown action nor an index given as a string starts the viewer.
        assertNull(exec("PhotoViewPlugin", "share", "[[\"a.png\"],0,\"http://127.0.0.1/\"]"));
        assertNull(exec("PhotoViewPlugin", "picturePreview", "[[\"a.png\"],\"first\",\"http://127.0.0.1/\"]"));
    }

    /** Runs gowxApplets once for each argument list, with the WeChat stand-in installed. */
    private List<String[]> launchMiniPrograms(String... argLists) throws Exception {
        // Installed before exec, so the WeChat SDK finds the app present and signed as it expects
        // when the plugin runs.
        WeChatAppStandIn weChat = WeChatAppStandIn.install();
        for (String args : argLists) {
            plugins.exec("GowxAppletsPlugin", "gowxApplets", "callback1", args);
        }
        return weChat.miniProgramLaunches;
    }

    @Test
    public void gowxAppletsLaunchesTheMiniProgramInWeChat() throws Exception {
        List<String[]> sent = launchMiniPrograms("[\"pages/index\",\"gh_123\",\"TEST\"]");
        assertEquals(1, sent.size());
        // Recorded order: app id, user name, path, mini-program type, extData; envVersion "TEST"
        // becomes type "1", and extData is sent empty.
        assertArrayEquals(new String[] {"YOUR_WECHAT_APP_ID", "gh_123", "pages/index", "1", ""}, sent.get(0));
    }

    @Test
    public void envVersionPicksTheMiniProgramTypeAndFallsBackToRelease() throws Exception {
        List<String[]> sent = launchMiniPrograms("[\"p\",\"gh_1\",\"RELEASE\"]",
                "[\"p\",\"gh_1\",\"PREVIEW\"]", "[\"p\",\"gh_1\",\"preview\"]");
        // RELEASE maps to "0" and PREVIEW to "2"; lower-case "preview" is not matched and falls
        // back to release, so the match is case-sensitive.
        assertEquals("0", sent.get(0)[3]);
        assertEquals("2", sent.get(1)[3]);
        assertEquals("0", sent.get(2)[3]);
    }

    @Test
    public void gowxAppletsSendsNothingWithAnArgumentMissing() throws Exception {
        // With only path and user name given, nothing reaches WeChat.
        assertTrue(launchMiniPrograms("[\"pages/index\",\"gh_123\"]").isEmpty());
    }
}
