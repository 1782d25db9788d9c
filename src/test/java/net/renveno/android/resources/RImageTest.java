package net.renveno.android.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RImageTest {

    /** A widget that takes its image as WUIImage does. */
    public static class ImageListener {
        Drawable m_dImage;
        /**
         * Counts the calls, so the test can wait for the first one and then check there was only
         * one.
         */
        int m_iCalls = 0;

        public void setImage(Drawable image) {
            m_dImage = image;
            m_iCalls++;
        }
    }

    final Context m_cContext = RuntimeEnvironment.getApplication();

    @Test
    public void bundledImageIsReadAndScaledToTheRequiredSize() {
        RImage image = new RImage(m_cContext);
        image.setImagePath("assets://images/legendbar1.png");
        // Asks for 50 by 6 pixels; the decoded bitmap is expected at exactly that size.
        image.setRequiredImageSize(50, 6);

        BitmapDrawable drawable = (BitmapDrawable) image.getValue();

        assertEquals(50, drawable.getBitmap().getWidth());
        assertEquals(6, drawable.getBitmap().getHeight());
        // Pointing the same object at an asset that does not exist makes getValue give null rather
        // than keep the earlier image.
        image.setImagePath("assets://images/missing.png");
        assertNull(image.getValue());
    }

    @Test
    public void webImageIsLoadedInTheBackgroundHandedToTheListenerAndCached() throws Exception {
        String strUrl = "https://console.example/contentmanager/pollen/images/banner.png";
        RImage image = new RImage(m_cContext);
        image.setImagePath(strUrl);
        ImageListener listener = new ImageListener();
        image.addCallbackListener(listener);

        image.loadContent(true);
        // loadContent(true) returns before the image is there, so getValue is still null.
        assertNull(image.getValue());
        // Polls up to 100 times, about 5 s of wall time in all. Sleeping lets the download
        // progress, and idling the main looper lets the callback posted to it run.
        for (int i = 0; i < 100 && listener.m_iCalls == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        assertEquals(1, listener.m_iCalls);
        assertEquals(320, ((BitmapDrawable) listener.m_dImage).getBitmap().getWidth());
        // The cache file is named by the URL's String.hashCode followed by .img, in the app's
        // files directory.
        assertTrue(new File(m_cContext.getFilesDir(), strUrl.hashCode() + ".img").exists());

        RImage missing = new RImage(m_cContext);
        missing.setImagePath("https://console.example/contentmanager/pollen/images/none.png");
        // getValue is checked right after loadWebImage returns, so the test expects the load to be
        // finished by then. A path the server does not have gives null.
        missing.loadWebImage();
        assertNull(missing.getValue());

        // a download that breaks off midway (the connection is reset) is no image, and is not cached as one
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Sends a 200 header announcing 5000 bytes but only 100 body bytes, then waits and closes
        // so that the read fails partway.
        new Thread(() -> {
            try (Socket client = server.accept()) {
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\n".getBytes());
                client.getOutputStream().write(new byte[100]);
                client.getOutputStream().flush();
                Thread.sleep(500);
                // Linger on with a timeout of 0 makes the socket's close send a TCP reset instead
                // of a normal end of stream.
                client.setSoLinger(true, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        String strCut = "http://localhost:" + server.getLocalPort() + "/cut.png";
        RImage cut = new RImage(m_cContext);
        cut.setImagePath(strCut);
        cut.loadWebImage();
        server.close();
        // The partly received bytes must not be written to the cache file.
        assertFalse(new File(m_cContext.getFilesDir(), strCut.hashCode() + ".img").exists());
    }

    @Test
    public void imageResourceOfTheLayoutComesThroughTheResourceManager() throws Exception {
        CResourceManager resources = new CResourceManager(m_cContext, "test");
        resources.addImageResource("IDIArrow", org.dom4j.DocumentHelper.parseText("<RES_UIImage id='IDIArrow' path='assets://images/arrow_up.png'/>").getRootElement());

        // The element is registered under its id and read back by the bare path [@IDIArrow]. The
        // arrow asset is expected at an intrinsic width of 24.
        RImage image = resources.getImageAttributeValue("[@IDIArrow]", 0, null, null);

        assertNotNull(image.getValue());
        assertEquals(24, image.getValue().getIntrinsicWidth());
    }
}
