package com.velridex.eyuanding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.velridex.go.wxApplets.plugin.GowxAppletsPlugin;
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

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private WebView webView;
    private PluginManager plugins;

    @Before
    public void startShell() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // CordovaActivity gives its web view the id 100.
        webView = activity.findViewById(100);
        plugins = ((CordovaWebViewEngine.EngineView) webView).getCordovaWebView().getPluginManager();
    }

    private Intent exec(String service, String action, String args) {
        plugins.exec(service, action, "callback1", args);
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
        Intent viewer = exec("PhotoViewPlugin", "picturePreview", "[[\"a.png\",\"b.png\",\"c.png\"],1,\"http://127.0.0.1/img/\"]");
        assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("a.png,b.png,c.png", viewer.getStringExtra(ViewPagerActivity.KEY_IMAGE_PATHS));
        assertEquals(1, viewer.getIntExtra(ViewPagerActivity.KEY_INDEX, -1));
        assertEquals("http://127.0.0.1/img/", viewer.getStringExtra(ViewPagerActivity.KEY_IMAGE_URL));
    }

    @Test
    public void picturePreviewStartsNothingForAnotherActionOrABadIndex() {
        assertNull(exec("PhotoViewPlugin", "share", "[[\"a.png\"],0,\"http://127.0.0.1/\"]"));
        assertNull(exec("PhotoViewPlugin", "picturePreview", "[[\"a.png\"],\"first\",\"http://127.0.0.1/\"]"));
    }
}
