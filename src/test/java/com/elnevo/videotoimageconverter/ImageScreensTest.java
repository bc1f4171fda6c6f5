/*
 * Covers the home screen, the update prompt, the output screen, the saved-image grid, the
 * captured-frame viewer and the folder image viewer through Robolectric. Each test starts from
 * Host.setUp; stored prefs stand in for the configured ad and update values, and a local
 * HttpServer serves a 30x20 red PNG for any image download. Intents recorded from one activity are
 * used to build the next, so a test follows the app screen by screen. SlowMediaProvider holds the
 * media query open so a viewer can be observed before its list arrives. The static
 * DisplayImages2.imageList and VideoControllerView.mPlayer are polled as shared state.
 */
package com.elnevo.videotoimageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.LinearLayout;

import com.android.providers.media.MediaProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Home, update prompt, output, saved images and the two image viewers. */
@RunWith(RobolectricTestRunner.class)
public class ImageScreensTest {

    private Application app;
    /**
     * Set only by serveImage, so most tests leave it null.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        app = Host.setUp();
    }

    @After
    public void tearDown() {
        // Stops with no delay so the port is freed before the next test.
        if (server != null) server.stop(0);
    }

    // ---- helpers ----

    /** An image served over HTTP on this machine, as the configured ad and update images are. */
    private String serveImage() throws Exception {
        // The 30-pixel width lets a test recognize the downloaded drawable by its intrinsic width.
        Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] body = png.toByteArray();
        // Port 0 lets the system pick a free port; the URL built below uses the one actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context at "/" answers every path, so "/img.png" is just a name and each request
        // gets the same PNG.
        server.createContext("/", ex -> {
            // The length is sent before the body, and the exchange is closed after writing so the
            // client sees the response end.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // A loopback address, which the JVM's default non-proxy hosts list includes, so the proxy
        // set in Host.setUp does not apply to it.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/img.png";
    }

    /**
     * A 64x48 JPEG whose last-modified time sets its place in newest-first lists.
     */
    private static File jpeg(File dir, String name, int color, long time) throws Exception {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        f.setLastModified(time);
        return f;
    }

    private static String startedClass(Activity from) {
        // Takes the next recorded start off the queue, so successive calls see successive starts.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** The activity started for a result (also taken off the list of started ones). */
    private static IntentForResult startedForResult(Activity from) {
        // A start for a result is also recorded among plain starts; it is removed there first so a
        // later startedClass does not see it again.
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * A down event at fromX and an up event 10 ms later at toX, both at y 100. For example, 300 to
     * 100 is a 200 px right-to-left move.
     */
    private static void swipe(Activity a, float fromX, float toX) {
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        a.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    /** Taps Share; the shared file's Uri. */
    private static Uri shared(Activity a) {
        // imageButton2 is Share; the chooser wraps the SEND intent, whose stream extra is
        // returned.
        a.findViewById(R.id.imageButton2).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** AlbumWiseImages with its grid loaded. */
    private AlbumWiseImages savedImages(Intent intent) throws InterruptedException {
        AlbumWiseImages a = start(AlbumWiseImages.class, intent);
        GridView grid = a.findViewById(R.id.album_wise_images_gridview);
        // The grid's adapter is set in the background, so the method waits for it before
        // returning.
        Host.await(() -> grid.getAdapter() != null);
        return a;
    }

    private static void tap(GridView grid, int pos) {
        // Builds the cell's view at pos and clicks it, with pos also given as the item id.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
    }

    /** Waits for DisplayImages2's list to be this folder's: count images, newest first. */
    private static void viewerListed(File newest, int count) throws InterruptedException {
        // The list is static and filled in the background. Checking its first entry tells this
        // folder's list apart from one an earlier viewer left behind.
        Host.await(() -> DisplayImages2.imageList != null && DisplayImages2.imageList.size() == count
                && DisplayImages2.imageList.get(0).getMoviePath().equals(newest.getPath()));
    }

    /** A slow media store: each query waits until the test lets it answer (five seconds at most). */
    public static class SlowMediaProvider extends MediaProvider {
        /**
         * The latches are static because Robolectric creates the provider itself; a test sets both
         * before registering it.
         */
        static CountDownLatch asked;
        static CountDownLatch answer;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Tells the test that a query has started.
            asked.countDown();
            try {
                // Waits for the test's release or 5 s, whichever comes first; either way the real
                // query then runs.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return super.query(uri, projection, selection, args, sort);
        }
    }

    // ---- home ----

    @Test
    public void homeButtonsOpenTheFourScreens() {
        // An empty intent with no prefs stored, so nothing is configured.
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.video_gallery_button).performClick();
        // Each check consumes one recorded start, so the four clicks are matched in order.
        assertEquals(VideoAlbumList.class.getName(), startedClass(main));
        main.findViewById(R.id.capture_images).performClick();
        assertEquals(OutPutFiles.class.getName(), startedClass(main));
        main.findViewById(R.id.video_gallery_button2).performClick();
        assertEquals(ImageAlbumList.class.getName(), startedClass(main));
        main.findViewById(R.id.slide_show).performClick();
        assertEquals(SelectImagesActivity.class.getName(), startedClass(main));
        // nothing configured: no update prompt, banner slot hidden, back leaves at once
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.adView).getVisibility());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void bannerImageFromPrefsIsShownAndOpensItsLink() throws Exception {
        // The banner image comes from the local server; the link is only recorded by Robolectric
        // and never opened.
        Host.prefs("banner_img_url", serveImage(), "banner_link_url", "http://example.invalid/ad");
        MainActivity main = start(MainActivity.class, new Intent());
        LinearLayout banner = main.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ImageView image = (ImageView) banner.getChildAt(0);
        Host.await(() -> image.getDrawable() != null); // the download ends after the screen is up
        // A width of 30 shows the served PNG was downloaded and decoded.
        assertEquals(30, image.getDrawable().getIntrinsicWidth());
        image.performClick();
        // The link is started through the application, so it is read from the app's shadow.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://example.invalid/ad", open.getDataString());
    }

    @Test
    public void exitPopupShowsOnBackCancelHidesConfirmExits() throws Exception {
        Host.prefs("popup_img_url", serveImage());
        MainActivity main = start(MainActivity.class, new Intent());
        // Waits for the popup image before pressing back, so the popup has its image to show.
        Host.await(() -> ((ImageView) main.findViewById(R.id.popup_image)).getDrawable() != null);
        View popup = main.findViewById(R.id.full);
        assertEquals(View.GONE, popup.getVisibility());
        main.onBackPressed();
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.popup_image).getVisibility());
        main.onBackPressed(); // ignored while the popup shows
        assertFalse(main.isFinishing());
        // Cancel hides the popup, and the next back press shows it again.
        main.findViewById(R.id.popup_cancel).performClick();
        assertEquals(View.GONE, popup.getVisibility());
        main.onBackPressed();
        assertEquals(View.VISIBLE, popup.getVisibility());
        // Only confirm leaves the screen.
        main.findViewById(R.id.popup_confirm).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitPopupWhoseImageFailedShowsAfterTheWait() {
        // No image is served at this address, so the popup image never loads.
        Host.prefs("popup_img_url", "http://127.0.0.1:1/none.png");
        MainActivity main = start(MainActivity.class, new Intent());
        main.onBackPressed();
        // With no image yet, back first shows a waiting dialog while the popup stays hidden.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.full).getVisibility());
        // Moving the main looper's clock forward 1600 ms shows the popup without finishing the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(View.VISIBLE, main.findViewById(R.id.full).getVisibility());
        assertFalse(main.isFinishing());
    }

    // ---- update prompt ----

    @Test
    public void updatePromptOpensTheStoreLinkAndClosesHome() throws Exception {
        // Setting both play_img and play_url makes home start the update prompt for a result.
        Host.prefs("play_img", serveImage(), "play_url", "http://example.invalid/app");
        MainActivity main = start(MainActivity.class, new Intent());
        IntentForResult prompt = startedForResult(main);
        assertEquals(DialogUpdate.class.getName(), prompt.intent.getComponent().getClassName());

        DialogUpdate dialog = start(DialogUpdate.class, prompt.intent);
        ImageView image = dialog.findViewById(R.id.dialog_image);
        Host.await(() -> image.getDrawable() != null);
        dialog.onBackPressed(); // back does not leave the prompt
        assertFalse(dialog.isFinishing());
        image.performClick();
        Intent open = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://example.invalid/app", open.getDataString());
        // The OK result is set before the prompt finishes, and home uses it below.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());

        // Passing the OK result back to home closes it as well.
        shadowOf(main).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void updatePromptUsesTheNamedBrowserOnlyWhenInstalled() {
        // The prompt's extras are given directly; the empty image string leaves no image to load.
        Intent prompt = new Intent(app, DialogUpdate.class)
                .putExtra("str_playImg", "").putExtra("str_playUrl", "http://example.invalid/app")
                .putExtra("str_playType", "com.android.chrome");
        DialogUpdate dialog = start(DialogUpdate.class, prompt);
        dialog.findViewById(R.id.dialog_image).performClick();
        Host.idle();
        assertNull(shadowOf(dialog).getNextStartedActivity().getPackage()); // not installed: any viewer

        // Registering a launcher activity for that package makes the package manager report it as
        // installed.
        ResolveInfo chrome = new ResolveInfo();
        chrome.activityInfo = new ActivityInfo();
        chrome.activityInfo.packageName = "com.android.chrome";
        chrome.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.android.chrome"), chrome);
        dialog = start(DialogUpdate.class, prompt);
        dialog.findViewById(R.id.dialog_image).performClick();
        Host.idle();
        // This time the browser intent is started through the application, so it is read from the
        // app's shadow.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.chrome", open.getPackage());
        assertEquals("http://example.invalid/app", open.getDataString());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    @Test
    public void updatePromptWithoutATypeOpensAnyViewer() {
        // No str_playType extra is given at all.
        DialogUpdate dialog = start(DialogUpdate.class, new Intent(app, DialogUpdate.class)
                .putExtra("str_playImg", "").putExtra("str_playUrl", "http://example.invalid/app"));
        dialog.findViewById(R.id.dialog_image).performClick();
        assertEquals("http://example.invalid/app", shadowOf(dialog).getNextStartedActivity().getDataString());
        assertTrue(dialog.isFinishing());
    }

    // ---- output ----

    @Test
    public void outputOpensSavedImagesAndVideos() {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.capture_images).performClick();
        // OutPutFiles is built from the intent home recorded.
        OutPutFiles out = start(OutPutFiles.class, shadowOf(main).getNextStartedActivity());
        out.findViewById(R.id.image).performClick();
        assertEquals(AlbumWiseImages.class.getName(), startedClass(out));
        out.findViewById(R.id.video).performClick();
        assertEquals(MyVideoList.class.getName(), startedClass(out));
    }

    // ---- captured frame viewer ----

    /** VideoAlbumList -> album -> video -> two frames captured; the player screen. */
    private VideoViews twoFramesCaptured() throws Exception {
        // A 2 s, 160x120 test clip at 5 fps in yuv420p, placed in a Camera folder so it shows up
        // as an album.
        File clip = new File(Host.external("Camera"), "clip.mp4");
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=2:size=160x120:rate=5", "-pix_fmt", "yuv420p", clip.getPath()).start().waitFor());
        // The shadows have no real decoder, so Host.decoder gives them the clip's duration, size
        // and rotation.
        Host.decoder(clip);
        VideoAlbumList albums = start(VideoAlbumList.class, new Intent());
        ListView list = albums.findViewById(R.id.listViewAlbum);
        Host.await(() -> list.getAdapter() != null);
        // Row 0 is the Camera album, the only one with a video.
        list.performItemClick(null, 0, 0);
        AlbumWiseVideos videos = start(AlbumWiseVideos.class, shadowOf(albums).getNextStartedActivity());
        ListView rows = videos.findViewById(R.id.album_wise_images_gridview);
        Host.await(() -> rows.getAdapter() != null);
        // The click goes to the row's ll1 view, which opens the player.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ll1).performClick();
        VideoViews views = start(VideoViews.class, shadowOf(videos).getNextStartedActivity());
        // Without a surface the player is never created, so the wait on mPlayer would time out.
        Host.surface((TextureView) views.findViewById(R.id.videoSurface));
        Host.await(() -> VideoControllerView.mPlayer != null);
        // GAGGU is where captured frames land; each click on action_user1 adds one.
        File gaggu = Host.external("GAGGU");
        for (int i = 1; i <= 2; i++) {
            Thread.sleep(i == 1 ? 0 : 1100); // frames are named to the second
            shadowOf(views).clickMenuItem(R.id.action_user1);
            int n = i;
            // Waits until the n-th frame file exists before the next capture.
            Host.await(() -> gaggu.list().length == n);
        }
        return views;
    }

    @Test
    public void frameViewerPagesEditsSharesAndSavesTheFrameShown() throws Exception {
        VideoViews views = twoFramesCaptured();
        File[] frames = Host.external("GAGGU").listFiles();
        java.util.Arrays.sort(frames); // capture order
        ViewGroup strip = views.findViewById(R.id.inhorizontalscrollview);
        ((ViewGroup) strip.getChildAt(1)).getChildAt(0).performClick();
        DisplayImages shown = start(DisplayImages.class, shadowOf(views).getNextStartedActivity());
        // The paths are loaded in the background, so the test waits for both.
        Host.await(() -> shown.imagePaths.size() == 2);
        // The viewer opens on the tapped frame, the later one.
        assertEquals(frames[1].getPath(), shown.imagePaths.get(shown.checkpos));

        // The first press moves to index 0; the second, made at index 0, hides the button.
        shown.findViewById(R.id.imageButtonPrevious).performClick();
        shown.findViewById(R.id.imageButtonPrevious).performClick(); // at the first: hides itself
        assertEquals(View.GONE, shown.findViewById(R.id.imageButtonPrevious).getVisibility());
        // A forward swipe followed by a backward one ends at index 0 with Previous shown again.
        swipe(shown, 300, 100);
        swipe(shown, 100, 300);
        assertEquals(0, shown.checkpos);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.imageButtonPrevious).getVisibility());

        shown.findViewById(R.id.imageButton1).performClick();
        Intent edit = startedForResult(shown).intent;
        assertEquals("com.ixmenia.sdk.activity.IxmeNiaActivity", edit.getComponent().getClassName());
        // The editor receives the frame now shown, as a file Uri.
        assertEquals(Uri.fromFile(frames[0]), edit.getData());
        assertTrue(shared(shown).getPath().endsWith("/GAGGU/" + frames[0].getName()));

        // imageButton3 moves the shown frame into FrameCaptured and leaves the other frame in
        // GAGGU.
        shown.findViewById(R.id.imageButton3).performClick();
        assertTrue(new File(Host.external("FrameCaptured"), frames[0].getName()).exists());
        assertFalse(frames[0].exists());
        assertTrue(frames[1].exists());
        assertEquals(AlbumWiseImages.class.getName(), startedClass(shown));
        // Saving opens the saved grid and closes both the viewer and the player.
        assertTrue(shown.isFinishing() && views.isFinishing());
    }

    // ---- saved images ----

    @Test
    public void savedImagesGridListsFrameCapturedNewestFirstAndOpensTheViewer() throws Exception {
        File saved = Host.external("FrameCaptured");
        // Two saved images, with the newer one listed first.
        jpeg(saved, "old.jpg", Color.BLUE, 1_000_000_000_000L);
        File newest = jpeg(saved, "new.jpg", Color.GREEN, 1_100_000_000_000L);
        // Newer than both, but it lies outside FrameCaptured and is not listed.
        jpeg(Host.external("Pictures"), "other.jpg", Color.RED, 1_200_000_000_000L);

        OutPutFiles out = start(OutPutFiles.class, new Intent());
        out.findViewById(R.id.image).performClick();
        AlbumWiseImages grid = savedImages(shadowOf(out).getNextStartedActivity());
        GridView view = grid.findViewById(R.id.album_wise_images_gridview);
        assertEquals(2, view.getAdapter().getCount());
        assertEquals(newest.getPath(), ((Image) view.getAdapter().getItem(0)).getMoviePath());

        tap(view, 1);
        IntentForResult open = startedForResult(grid);
        assertEquals(DisplayImages2.class.getName(), open.intent.getComponent().getClassName());
        // The viewer is told the tapped position and the folder name.
        assertEquals(1, open.intent.getIntExtra("pos", -1));
        assertEquals("FrameCaptured", open.intent.getStringExtra("pathoffolder"));
    }

    // ---- image viewer ----

    @Test
    public void imageViewerPagesSharesEditsAndDeletesFromTheGrid() throws Exception {
        File saved = Host.external("FrameCaptured");
        // The times run a > b > c, so the grid lists a, b, c.
        File a = jpeg(saved, "a.jpg", Color.BLUE, 1_300_000_000_000L);
        File b = jpeg(saved, "b.jpg", Color.GREEN, 1_200_000_000_000L);
        File c = jpeg(saved, "c.jpg", Color.YELLOW, 1_100_000_000_000L);
        AlbumWiseImages grid = savedImages(new Intent());
        GridView view = grid.findViewById(R.id.album_wise_images_gridview);
        tap(view, 0);
        IntentForResult open = startedForResult(grid);
        DisplayImages2 viewer = start(DisplayImages2.class, open.intent);
        // Waits for the viewer's static list to hold FrameCaptured's three images, with a first.
        viewerListed(a, 3);

        viewer.findViewById(R.id.imageButtonNext).performClick();
        viewer.findViewById(R.id.imageButtonNext).performClick();
        viewer.findViewById(R.id.imageButtonNext).performClick(); // stays on the last
        // Index 2 is the last of three, so the third Next has no effect.
        assertEquals(2, viewer.checkpos);
        viewer.findViewById(R.id.imageButtonPrevious).performClick();
        assertEquals(1, viewer.checkpos);
        swipe(viewer, 300, 100); // right to left: forward
        assertEquals(2, viewer.checkpos);
        swipe(viewer, 100, 300);
        swipe(viewer, 100, 150); // too short to count
        assertEquals(1, viewer.checkpos);

        Uri uri = shared(viewer);
        // The frame viewer's share is checked only by path; here b is also shown to be shared
        // through a content Uri.
        assertEquals("content", uri.getScheme());
        assertTrue(uri.getPath().endsWith("/FrameCaptured/b.jpg"));

        viewer.findViewById(R.id.imageButton1).performClick();
        Intent edit = startedForResult(viewer).intent;
        assertEquals("com.ixmenia.sdk.activity.IxmeNiaActivity", edit.getComponent().getClassName());
        // The editor receives the same content Uri that Share used.
        assertEquals(uri, edit.getData());
        assertEquals("FrameCaptured", edit.getStringExtra("ds_photo_editor_output_directory"));

        // imageButton3 first asks; the negative button keeps b and closes the dialog.
        viewer.findViewById(R.id.imageButton3).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) ask).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(b.exists() && !ask.isShowing());
        viewer.findViewById(R.id.imageButton3).performClick();
        ask = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) ask).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The positive button deletes b and closes the viewer with RESULT_OK.
        assertFalse(b.exists());
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());

        // Passing the viewer's result back makes the grid drop b, leaving a and c.
        shadowOf(grid).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        assertEquals(2, view.getAdapter().getCount());
        assertEquals(c.getPath(), ((Image) view.getAdapter().getItem(1)).getMoviePath());
        // the grid opened afresh lists the same
        GridView again = savedImages(new Intent()).findViewById(R.id.album_wise_images_gridview);
        assertEquals(2, again.getAdapter().getCount());
        assertEquals(a.getPath(), ((Image) again.getAdapter().getItem(0)).getMoviePath());
    }

    @Test
    public void imageViewerActsOnlyOnceItsOwnFolderIsListed() throws Exception {
        // A first viewer on Other leaves the static list holding x and y.
        File other = Host.external("Other");
        File x = jpeg(other, "x.jpg", Color.RED, 1_400_000_000_000L);
        jpeg(other, "y.jpg", Color.BLACK, 1_350_000_000_000L);
        start(DisplayImages2.class, new Intent().putExtra("pos", 1).putExtra("pathoffolder", "Other"));
        viewerListed(x, 2);

        File saved = Host.external("FrameCaptured");
        File a = jpeg(saved, "a.jpg", Color.BLUE, 1_300_000_000_000L);
        jpeg(saved, "b.jpg", Color.GREEN, 1_200_000_000_000L);
        jpeg(saved, "c.jpg", Color.YELLOW, 1_100_000_000_000L);
        // Fresh latches are set before the slow provider is registered, so the next viewer's query
        // waits.
        SlowMediaProvider.asked = new CountDownLatch(1);
        SlowMediaProvider.answer = new CountDownLatch(1);
        Robolectric.setupContentProvider(SlowMediaProvider.class, "media");
        DisplayImages2 again = start(DisplayImages2.class,
                new Intent().putExtra("pos", 1).putExtra("pathoffolder", "FrameCaptured"));
        // The viewer is up while its query is blocked, so its list is still Other's.
        assertTrue(SlowMediaProvider.asked.await(5, TimeUnit.SECONDS));
        assertFalse(again.findViewById(R.id.imageButton2).isEnabled()); // the other folder's list
        // A swipe back is ignored until the viewer's own folder is listed, so the position stays
        // 1.
        swipe(again, 100, 300);
        assertEquals(1, again.checkpos);
        // Releasing the query lets FrameCaptured's list arrive.
        SlowMediaProvider.answer.countDown();
        viewerListed(a, 3);
        // Position 1 of the new list is b, and Share now names it.
        assertTrue(shared(again).getPath().endsWith("/FrameCaptured/b.jpg"));
    }

    @Test
    public void imageViewerWithNoImageAtItsPositionCloses() throws Exception {
        // An empty FrameCaptured folder leaves nothing at position 0.
        Host.external("FrameCaptured");
        DisplayImages2 viewer = start(DisplayImages2.class,
                new Intent().putExtra("pos", 0).putExtra("pathoffolder", "FrameCaptured"));
        Host.await(viewer::isFinishing);
    }

    @Test
    public void imageViewerRecreatedWhileEditingNamesTheFileTheEditorSaved() throws Exception {
        // A single saved image that the grid opens in the viewer.
        File saved = Host.external("FrameCaptured");
        File a = jpeg(saved, "a.jpg", Color.BLUE, 1_300_000_000_000L);
        AlbumWiseImages grid = savedImages(new Intent());
        tap(grid.findViewById(R.id.album_wise_images_gridview), 0);
        ActivityController<DisplayImages2> viewer =
                Robolectric.buildActivity(DisplayImages2.class, startedForResult(grid).intent).setup();
        viewerListed(a, 1);
        // Opens the editor for the shown image.
        viewer.get().findViewById(R.id.imageButton1).performClick();

        viewer.recreate(); // e.g. the system reclaimed it while the editor was open
        // A file name for the editor's result to point at; the file itself is never written.
        File edited = new File(saved, "a20240101T120000.jpg");
        // The result is delivered to the recreated instance, not to the one that started the
        // editor.
        viewer.get().onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(edited)));
        // The toast shows the path taken from the result's data.
        assertEquals("Saved to: " + edited.getPath(), ShadowToast.getTextOfLatestToast());
        // The viewer then opens the saved grid and finishes.
        assertEquals(AlbumWiseImages.class.getName(), startedClass(viewer.get()));
        assertTrue(viewer.get().isFinishing());
    }
}
