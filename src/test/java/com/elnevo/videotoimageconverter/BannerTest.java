/*
 * Robolectric tests for the banner on every screen. The first test points banner and popup image
 * URLs at a local server that holds each request and then answers with HTML. It checks that each
 * screen still starts quickly and that no thread crashes once the answers arrive. The second test
 * fires onAdLoaded twice on each AdView and checks that the view keeps its parent. setUp installs
 * a default uncaught-exception handler that collects crashes, and tearDown restores the previous
 * handler and stops the server.
 */
package com.elnevo.videotoimageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The banner (and exit popup) every screen shows from the stored ad values. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private Context app;
    private HttpServer server;
    /**
     * Filled from any thread by the handler installed in setUp. It is compared with an empty list
     * at the end, so a failure on a background thread fails the test.
     */
    private final List<Throwable> crashes = new ArrayList<>();
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() {
        app = Host.setUp();
        // Kept so tearDown can put it back and later tests see the usual handler.
        handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // The server is null in the test that doesn't start one; stop(0) shuts it down without
        // waiting.
        if (server != null) server.stop(0);
    }

    /** Each screen with a banner, started as the screen before it starts it. */
    private List<Intent> screens() {
        List<Intent> screens = new ArrayList<>();
        for (Class<?> c : new Class<?>[]{MainActivity.class, OutPutFiles.class, VideoAlbumList.class,
                ImageAlbumList.class, AlbumWiseImages.class, MyVideoList.class}) {
            screens.add(new Intent(app, c));
        }
        // These screens read a bucket name, under different keys, and VideoViews reads a video
        // path that points to a file that doesn't exist.
        screens.add(new Intent(app, AlbumWiseVideos.class).putExtra("Bucket name", "Camera"));
        screens.add(new Intent(app, AlbumWiseImages2.class).putExtra("BucketName", "Camera"));
        screens.add(new Intent(app, VideoViews.class).putExtra("videopath", Host.external("Camera") + "/none.mp4"));
        return screens;
    }

    @Test
    public void slowBannerThatIsNoImageNeitherHoldsNorCrashesAScreen() throws Exception {
        // Holds every request until all screens have started. The 20-second cap lets the handler
        // threads finish even if countDown is never reached.
        CountDownLatch answer = new CountDownLatch(1);
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool lets all eleven requests block at once; with one handler thread, only the first
        // request would be counted while the others waited.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            asked.incrementAndGet();
            try {
                answer.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // A 200 response whose body is HTML, so the download succeeds but the body cannot be
            // decoded as an image.
            byte[] body = "<html>not an image</html>".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/banner.png";
        Host.prefs("banner_img_url", url, "popup_img_url", url);

        List<Intent> screens = screens();
        // The update dialog's image URL is the eleventh request the server expects.
        screens.add(new Intent(app, DialogUpdate.class).putExtra("str_playImg", url)
                .putExtra("str_playUrl", "http://example.invalid/app").putExtra("str_playType", ""));
        for (Intent screen : screens) {
            long started = System.nanoTime();
            // setup takes the screen through creation, start and resume; the time check needs this
            // to return while the server is still holding its answer.
            Robolectric.buildActivity(activity(screen), screen).setup();
            // the screen is up while its banner is still on the way
            assertTrue(screen.getComponent().getClassName(),
                    TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - started) < 10);
        }
        // Waits until every request is blocked at the server, so the release below reaches all of
        // them.
        Host.await(() -> asked.get() == 11); // nine banners, the home popup and the update image
        answer.countDown();
        // Waits until no thread of a class from the app's package remains, so any exception those
        // threads throw is already in crashes when it is checked.
        Host.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(BannerTest.class.getPackage().getName())));
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activity(Intent screen) {
        try {
            // The intent holds only the class name, so the class is looked up and cast to an
            // activity type.
            return (Class<? extends Activity>) Class.forName(screen.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void bannerAdThatRefreshesStaysInItsPlace() {
        // With ad unit ids stored, the screens create AdViews instead of image banners.
        Host.prefs("banner_admob", "banner-unit", "popup_admob", "popup-unit");
        for (Intent screen : screens()) {
            Activity a = Robolectric.buildActivity(activity(screen), screen).setup().get();
            List<AdView> ads = new ArrayList<>();
            // The ad views are private fields, read by name through reflection; MainActivity also
            // has a popup ad.
            ads.add(ReflectionHelpers.getField(a, "bannerAdmob"));
            if (a instanceof MainActivity) ads.add(ReflectionHelpers.getField(a, "popupAdmob"));
            for (AdView ad : ads) {
                // Calling the listener directly, twice, acts like the first load and then a
                // refresh; the view must still have a parent after both calls.
                ad.getAdListener().onAdLoaded();
                ad.getAdListener().onAdLoaded(); // the next ad of a refresh
                assertTrue(screen.getComponent().getClassName(), ad.getParent() != null);
            }
        }
    }
}
