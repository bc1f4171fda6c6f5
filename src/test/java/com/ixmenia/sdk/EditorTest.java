/*
 * Drives the photo editor activity end to end under Robolectric and checks both the bitmap on
 * screen and the file that Save writes. Each test makes a 48x32 photo in the external
 * FrameCaptured folder, opens the editor on it, presses its buttons and tools, and compares the
 * result with the field before. The helpers chain together: open builds the launch intent and
 * activity, click and slide press controls and then call Host.idle, and save reads the result
 * intent back into a decoded bitmap. photo must run before any comparison, because it is what sets
 * before.
 */
package com.ixmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.elnevo.videotoimageconverter.AlbumWiseImages;
import com.elnevo.videotoimageconverter.DisplayImages2;
import com.elnevo.videotoimageconverter.Host;
import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.activity.IxmeNiaAppsActivity;
import com.ixmenia.sdk.activity.IxmeNiaCropActivity;
import com.ixmenia.sdk.activity.IxmeNiaDrawActivity;
import com.ixmenia.sdk.activity.IxmeNiaStickerActivity;
import com.ixmenia.sdk.activity.IxmeNiaTextActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** The photo editor as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * The activity under test, replaced by each open call and by tests that build it from another
     * intent.
     */
    private IxmeNiaActivity editor;
    /** The photo as it was opened: 48x32, colours changing across, blue in 4-pixel squares. */
    private Bitmap before;

    @Before
    public void setUp() {
        Host.setUp();
        // Each AsyncTask's background work now runs at once on the calling thread, but its result
        // is still posted through the main looper. The double-tap rotate test relies on that
        // split.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private File photo(String name) throws IOException {
        // Also resets before as a side effect. Red runs 40 to 228 across, green 60 to 215 down,
        // and blue alternates 200 and 40 in 4-pixel squares. For example, (0,0) is rgb(40,60,200)
        // and (4,0) has blue 40.
        before = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 32; y++) {
                before.setPixel(x, y, Color.rgb(40 + x * 4, 60 + y * 5, (x / 4 + y / 4) % 2 == 0 ? 200 : 40));
            }
        }
        // Written into the folder that the editor's output-directory extra names, so the saved
        // copy lands next to it and the album grid later counts both.
        File file = new File(Host.external("FrameCaptured"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so pixel-exact sameAs checks after saving depend on pic.png. The
            // JPEG is used only where sizes are checked.
            before.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** The editor on a PNG photo, with the intent DisplayImages2 builds. */
    private void open() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, IxmeNiaActivity.class);
        // The authority must match the app's declared FileProvider, package name plus
        // ".fileprovider". The photo call here also resets before.
        intent.setData(FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", photo("pic.png")));
        intent.putExtra("ds_photo_editor_api_key", "YOUR_DS_PHOTO_EDITOR_API_KEY");
        intent.putExtra("ds_photo_editor_output_directory", "FrameCaptured");
        editor = Robolectric.buildActivity(IxmeNiaActivity.class, intent).setup().get();
        Host.idle();
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        Host.idle();
    }

    private Bitmap shown() {
        // Assumes the main image view holds a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        return ((BitmapDrawable) editor.dsMainImageView.getDrawable()).getBitmap();
    }

    /** Save: the file written into ext/FrameCaptured, as the returned Uri names it. */
    private Bitmap save() {
        // With no tool open, the right top button saves and finishes with RESULT_OK.
        click(R.id.ds_photo_editor_top_button_right);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The returned Uri's path is used directly as a file path, so the editor must return a
        // path-shaped Uri.
        File saved = new File(shadowOf(editor).getResultIntent().getData().getPath());
        assertEquals(Host.external("FrameCaptured"), saved.getParentFile());
        // Expected name: the source's base name "pic", eight digits, "T", six digits, then .png or
        // .jpg.
        assertTrue(saved.getName(), saved.getName().matches("pic\\d{8}T\\d{6}\\.(png|jpg)"));
        return BitmapFactory.decodeFile(saved.getPath());
    }

    private Bitmap applyAndSave() {
        // The first press applies the open tool and returns the top bar to its save state, so the
        // second press, inside save, writes the file.
        click(R.id.ds_photo_editor_top_button_right);
        return save();
    }

    /**
     * Averages one 8-bit channel: shift 16 is red, 8 green, 0 blue. For before, green sums to 4400
     * per column over 32 rows, giving 137.5, which truncates to 137.
     */
    private static int mean(Bitmap b, int shift) {
        long sum = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                sum += (b.getPixel(x, y) >> shift) & 0xFF;
            }
        }
        return (int) (sum / (b.getWidth() * b.getHeight()));
    }

    /** How much blue changes from one pixel to the next across the rows. */
    private static int roughness(Bitmap b) {
        // Sums horizontal blue jumps. For before, each row has 11 jumps of 160, at x = 4, 8 and so
        // on up to 44, so 32 rows give 56320.
        int sum = 0;
        for (int x = 1; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                sum += Math.abs(Color.blue(b.getPixel(x, y)) - Color.blue(b.getPixel(x - 1, y)));
            }
        }
        return sum;
    }

    private static boolean grey(Bitmap b) {
        // Tests only pixel (40,5). In before that pixel is rgb(200,85,40), so it is not grey.
        int p = b.getPixel(40, 5);
        return Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p);
    }

    /** Opens the slider tool, moves it to progress, then applies and saves. */
    private void slide(int button, int progress, Predicate<Bitmap> changed) throws IOException {
        open();
        click(button);
        // One seek bar is shared by every slider tool; the button pressed decides what it
        // controls.
        SeekBar bar = editor.findViewById(R.id.ds_photo_editor_seekbar);
        bar.setProgress(progress);
        // setProgress alone reports fromUser false, so the release a real drag would send is
        // delivered by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Host.idle();
        assertTrue("preview", changed.test(shown()));
        assertTrue("saved", changed.test(applyAndSave()));
    }

    // ---- open from the viewer, save, list ----

    @Test
    public void editFromTheViewerSavesIntoFrameCapturedWhichThenListsIt() throws Exception {
        photo("pic.jpg");
        AlbumWiseImages grid = Robolectric.buildActivity(AlbumWiseImages.class, new Intent()).setup().get();
        GridView view = grid.findViewById(com.elnevo.videotoimageconverter.R.id.album_wise_images_gridview);
        Host.idle();
        assertEquals(1, view.getAdapter().getCount());
        view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
        Intent show = shadowOf(grid).getNextStartedActivityForResult().intent;
        DisplayImages2 viewer = Robolectric.buildActivity(DisplayImages2.class, show).setup().get();
        Host.idle();
        viewer.findViewById(com.elnevo.videotoimageconverter.R.id.imageButton1).performClick();
        IntentForResult edit = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(1, edit.requestCode);

        editor = Robolectric.buildActivity(IxmeNiaActivity.class, edit.intent).setup().get();
        Bitmap saved = save();
        assertEquals(48, saved.getWidth());
        assertEquals(32, saved.getHeight());

        shadowOf(viewer).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        AlbumWiseImages again = Robolectric.buildActivity(AlbumWiseImages.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        GridView list = again.findViewById(com.elnevo.videotoimageconverter.R.id.album_wise_images_gridview);
        Host.idle();
        assertEquals(2, list.getAdapter().getCount());

        editor = Robolectric.buildActivity(IxmeNiaActivity.class, edit.intent).setup().get();
        click(R.id.ds_photo_editor_top_button_left);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    // ---- adjustments ----

    @Test
    public void eachSliderChangesPreviewAndSavedPhotoAsItSays() throws Exception {
        // Green mean must rise from 137 to more than 157.
        slide(R.id.ds_photo_editor_btn_exposure, 200, b -> mean(b, 8) > mean(before, 8) + 20);
        // Corner rgb(40,60,200) must become pure blue: red and green pushed to 0, blue to 255.
        slide(R.id.ds_photo_editor_btn_contrast, 360, b -> b.getPixel(0, 0) == Color.BLUE);
        slide(R.id.ds_photo_editor_btn_saturation, 0, EditorTest::grey);
        // Red mean must rise by over 40 while blue stays exactly at before's mean of 120, since
        // half of the 96 squares are 200 and half are 40.
        slide(R.id.ds_photo_editor_btn_warmth, 200, b -> mean(b, 16) > mean(before, 16) + 40 && mean(b, 0) == mean(before, 0));
        slide(R.id.ds_photo_editor_btn_vignette, 200, b -> b.getPixel(0, 0) == Color.BLACK && b.getPixel(24, 16) == before.getPixel(24, 16));
        // A transparent corner survives only if the file keeps alpha, which is why the saved file
        // is a PNG.
        slide(R.id.ds_photo_editor_btn_round_corner, 10, b -> Color.alpha(b.getPixel(0, 0)) == 0 && b.getPixel(24, 16) == before.getPixel(24, 16));
        // Blocks take their top-left pixel: (7,7) copies (0,0), and (8,8) starts the next block,
        // so it keeps its own colour.
        slide(R.id.ds_photo_editor_btn_pixelate, 8, b -> b.getPixel(7, 7) == before.getPixel(0, 0) && b.getPixel(8, 8) == before.getPixel(8, 8));
        // Zero sharpness must smooth roughness below half of 56320. At 30, it must rise above
        // 56320.
        slide(R.id.ds_photo_editor_btn_sharpness, 0, b -> roughness(b) < roughness(before) / 2);
        slide(R.id.ds_photo_editor_btn_sharpness, 30, b -> roughness(b) > roughness(before));

        open();
        click(R.id.ds_photo_editor_btn_contrast);
        ((SeekBar) editor.findViewById(R.id.ds_photo_editor_seekbar)).setProgress(0);
        Host.idle();
        assertFalse(shown().sameAs(before));
        // Back discards the unapplied adjustment, and a save with no edits returns pixels
        // identical to before.
        editor.onBackPressed();
        Host.idle();
        assertTrue(shown().sameAs(before));
        assertTrue(save().sameAs(before));
    }

    // ---- filters ----

    @Test
    public void aFilterRecoloursThePhotoAndCancelKeepsIt() throws Exception {
        open();
        click(R.id.ds_photo_editor_btn_filters);
        ViewGroup filters = editor.findViewById(R.id.fragment_ds_photo_editor_filters_button_container);
        // The filter strip must hold at least 40 buttons, and the 40th must already show a
        // thumbnail.
        assertNotNull(((ImageButton) filters.getChildAt(39)).getDrawable());
        click(R.id.ds_photo_editor_btn_filter_lut_31); // grey
        assertTrue(grey(shown()));
        // During a filter the left top button cancels it, restoring the photo shown before.
        click(R.id.ds_photo_editor_top_button_left);
        assertTrue(shown().sameAs(before));
        click(R.id.ds_photo_editor_btn_filters);
        click(R.id.ds_photo_editor_btn_filter_lut_31);
        assertTrue(grey(applyAndSave()));
    }

    // ---- frames ----

    @Test
    public void aFrameBordersTheLandscapePhoto() throws Exception {
        open();
        click(R.id.ds_photo_editor_btn_frame);
        ((ViewGroup) editor.findViewById(R.id.ds_photo_editor_frames_container)).getChildAt(0).performClick();
        Host.idle();
        // The frame's top-left pixel colour, expected at both the preview's top-left and the saved
        // file's bottom-right corners, while the centre (24,16) stays the photo's own.
        int border = BitmapFactory.decodeResource(editor.getResources(), R.drawable.ds_frame_landscape_1).getPixel(0, 0);
        assertEquals(border, shown().getPixel(0, 0));
        Bitmap saved = applyAndSave();
        assertEquals(border, saved.getPixel(47, 31));
        assertEquals(before.getPixel(24, 16), saved.getPixel(24, 16));
    }

    // ---- orientation ----

    @Test
    public void rotateLeftTurnsThePhoto() throws Exception {
        open();
        click(R.id.ds_photo_editor_btn_orientation);
        click(R.id.ds_photo_editor_btn_rotate_left);
        assertEquals(32, shown().getWidth());
        Bitmap saved = applyAndSave();
        assertEquals(32, saved.getWidth());
        assertEquals(48, saved.getHeight());
        // A left turn makes the width 32 and moves the top-right pixel (47,0) to (0,0).
        assertEquals(before.getPixel(47, 0), saved.getPixel(0, 0));
    }

    @Test
    public void twoQuickTapsEachTurnThePhotoOnceMore() throws Exception {
        open();
        click(R.id.ds_photo_editor_btn_orientation);
        // The second tap's task runs before the first one's result reaches the screen.
        editor.findViewById(R.id.ds_photo_editor_btn_rotate_left).performClick();
        // Unlike the first tap, click calls Host.idle, so both pending results are handled only
        // after both taps.
        click(R.id.ds_photo_editor_btn_flip_vertical);
        // Left then upside down: the photo mirrored about its diagonal.
        assertEquals(32, shown().getWidth());
        // The photo's (x,y) ends up at (y,x): before's (5,0) appears at (0,5).
        assertEquals(before.getPixel(5, 0), shown().getPixel(0, 5));
        assertEquals(before.getPixel(5, 0), applyAndSave().getPixel(0, 5));
    }

    // ---- crop, draw, sticker, text ----

    /** Opens the tool from the bottom bar, uses it, ends it, and saves what the editor then has. */
    private Bitmap tool(int button, Class<? extends Activity> cls, boolean done, Consumer<Activity> use) throws IOException {
        open();
        click(button);
        // The editor must launch the tool for a result, naming the expected activity class.
        IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        Activity tool = Robolectric.buildActivity(cls, started.intent).setup().get();
        Host.idle();
        use.accept(tool);
        if (done) {
            // done selects the tool's Done button; otherwise back cancels. Either must finish the
            // tool.
            tool.findViewById(R.id.ds_photo_editor_tool_done).performClick();
        } else {
            tool.onBackPressed();
        }
        assertTrue(tool.isFinishing());
        // Only the tool's result code is handed back; the data intent passed is null.
        shadowOf(editor).receiveResult(started.intent, shadowOf(tool).getResultCode(), null);
        return save();
    }

    /** A touch on the tool's image at the image's pixel (x, y). */
    private static void touch(Activity tool, int action, float x, float y) {
        ImageView image = tool.findViewById(R.id.ds_photo_editor_tool_image);
        float[] p = {x, y};
        // Maps the image pixel to view coordinates through the image matrix, so the touch lands on
        // that pixel however the view scales the photo.
        image.getImageMatrix().mapPoints(p);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1], 0));
    }

    private static void drag(Activity tool, float x1, float y1, float x2, float y2) {
        touch(tool, MotionEvent.ACTION_DOWN, x1, y1);
        // One move at the midpoint between the down and up points.
        touch(tool, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(tool, MotionEvent.ACTION_UP, x2, y2);
    }

    @Test
    public void cropDrawStickerAndTextChangeTheSavedPhotoAndBackKeepsIt() throws Exception {
        // Dragging from (4,2) to (24,18) crops to 20x16, with (4,2) becoming the new top-left.
        Bitmap cropped = tool(R.id.ds_photo_editor_btn_crop, IxmeNiaCropActivity.class, true, t -> drag(t, 4, 2, 24, 18));
        assertEquals(20, cropped.getWidth());
        assertEquals(16, cropped.getHeight());
        assertEquals(before.getPixel(4, 2), cropped.getPixel(0, 0));

        Bitmap drawn = tool(R.id.ds_photo_editor_btn_draw, IxmeNiaDrawActivity.class, true, t -> drag(t, 5, 16, 40, 16));
        // The stroke along row 16, from x 5 to 40, must leave red at (20,16).
        assertEquals(Color.RED, drawn.getPixel(20, 16));

        Bitmap stuck = tool(R.id.ds_photo_editor_btn_sticker, IxmeNiaStickerActivity.class, true, t -> {
            ((ViewGroup) t.findViewById(R.id.ds_photo_editor_sticker_container)).getChildAt(1).performClick();
            // A zero-length drag places the chosen second sticker at the photo's centre. Pixel
            // (32,32) of the sticker drawable must then show at (24,16).
            drag(t, 24, 16, 24, 16);
        });
        assertEquals(BitmapFactory.decodeResource(editor.getResources(), R.drawable.ds_sticker_2).getPixel(32, 32), stuck.getPixel(24, 16));

        Bitmap written = tool(R.id.ds_photo_editor_btn_text, IxmeNiaTextActivity.class, true, t -> {
            ((EditText) t.findViewById(R.id.ds_photo_editor_text_input)).setText("HELLO");
            drag(t, 24, 20, 24, 20);
        });
        assertFalse(written.sameAs(before));

        // The same crop cancelled with back must leave the saved photo unchanged.
        assertTrue(tool(R.id.ds_photo_editor_btn_crop, IxmeNiaCropActivity.class, false, t -> drag(t, 4, 2, 24, 18)).sameAs(before));
    }

    // ---- featured apps and the SDK link ----

    @Test
    public void appsAndSdkButtonsOpenTheirPages() throws Exception {
        open();
        click(R.id.ds_photo_editor_btn_apps);
        Intent apps = shadowOf(editor).getNextStartedActivity();
        assertEquals(IxmeNiaAppsActivity.class.getName(), apps.getComponent().getClassName());
        // The apps button opens the in-app page; the SDK button sends an https view intent.
        click(R.id.ds_photo_editor_btn_sdk);
        Intent sdk = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sdk.getAction());
        assertEquals("https", sdk.getData().getScheme());

        IxmeNiaAppsActivity page = Robolectric.buildActivity(IxmeNiaAppsActivity.class, apps).setup().get();
        WebView web = page.findViewById(R.id.ds_photo_editor_apps_web_view);
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // A failed sub-request loads nothing and leaves the latest dialog showing.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(false), error);
        assertNull(shadowOf(web).getLastLoadData());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A main-frame failure loads HTML containing the network error message and dismisses the
        // dialog.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(true), error);
        assertTrue(shadowOf(web).getLastLoadData().data.contains(page.getString(R.string.ds_network_error_message)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The page's back button finishes it.
        page.findViewById(R.id.ds_photo_editor_apps_top_button_back).performClick();
        assertTrue(page.isFinishing());
    }

    /** A request as the WebView reports one that failed: the page itself or a part of it. */
    private static WebResourceRequest request(boolean mainFrame) {
        // getUrl answers with a fixed Uri. Every other method returns the mainFrame flag, which
        // covers isForMainFrame.
        return (WebResourceRequest) Proxy.newProxyInstance(EditorTest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse("https://www.sample-vendor.example/app.js") : mainFrame);
    }
}
