/*
 * Opens ViewPagerActivity with three image names, a starting index and a URL prefix pointing at a
 * local HTTP server. It then checks the page counter, the adapter size and the current page. To
 * confirm that each page really loaded its own image, it samples the centre pixel of every page's
 * bitmap. Native graphics mode is needed so decoded bitmaps hold real pixel values. The server
 * started inside the test is stopped after it.
 */
package com.velridex.photo.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bm.library.PhotoView;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.sun.net.httpserver.HttpServer;
import com.velridex.eyuanding.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewPagerActivityTest {
    private HttpServer server;

    @After
    public void stopServer() {
        // Stops without a grace period, freeing the port at once.
        server.stop(0);
    }

    /** Serves /img/NAME as a small PNG filled with the colour NAME gives. */
    private String startServer() throws Exception {
        // Port 0 lets the system pick a free port; the returned prefix carries the one actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img/", exchange -> {
            // The first six characters of the file name become the hex colour, so "ff0000.png" is
            // painted with "#ff0000".
            String name = exchange.getRequestURI().getPath().substring("/img/".length());
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            Graphics paint = image.getGraphics();
            paint.setColor(Color.decode("#" + name.substring(0, 6)));
            paint.fillRect(0, 0, 8, 8);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            // The length is known in advance because the PNG is fully encoded into memory before
            // the headers go out.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                png.writeTo(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";
    }

    @Test
    public void showsEachPathAsAZoomablePageFromThePrefix() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class)
                .putExtra(ViewPagerActivity.KEY_IMAGE_PATHS, "ff0000.png,00ff00.png,0000ff.png")
                .putExtra(ViewPagerActivity.KEY_INDEX, 1)
                .putExtra(ViewPagerActivity.KEY_IMAGE_URL, startServer());
        ViewPagerActivity activity = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        TextView pageNo = activity.findViewById(R.id.pageNo);
        // The counter is one-based, so index 1 of three images reads "2/3".
        assertEquals("2/3", pageNo.getText().toString());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Glide fetches on its own threads and hands each image back through the main looper.
        Set<Integer> colours = new HashSet<>();
        // Polls for up to about 5 seconds (100 rounds of 50 ms) until all three colours have been
        // seen.
        for (int i = 0; i < 100 && colours.size() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Cleared each round, so the set reflects only what the pages show at that moment.
            colours.clear();
            // With page 1 current, ViewPager's default off-screen limit of one keeps pages 0 and 2
            // attached as well, so all three are children.
            for (int c = 0; c < pager.getChildCount(); c++) {
                PhotoView page = (PhotoView) pager.getChildAt(c);
                if (page.getDrawable() instanceof GlideBitmapDrawable) {
                    // Masking drops the alpha byte, so opaque red 0xFFFF0000 becomes 0xFF0000.
                    colours.add(((GlideBitmapDrawable) page.getDrawable()).getBitmap().getPixel(4, 4) & 0xFFFFFF);
                }
            }
        }
        assertEquals(Set.of(0xFF0000, 0x00FF00, 0x0000FF), colours);

        // Moving to the last page and idling updates the counter to "3/3".
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", pageNo.getText().toString());
    }
}
