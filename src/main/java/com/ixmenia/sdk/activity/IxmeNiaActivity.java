package com.ixmenia.sdk.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.bottombar.BottomBarFragment;
import com.ixmenia.sdk.bottombar.OrientationFragment;
import com.ixmenia.sdk.effects.ImageEffectTask;
import com.ixmenia.sdk.utils.BitmapUtils;
import com.ixmenia.sdk.utils.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The photo editor. Opens the image of the intent's Uri into an HD bitmap (what is saved) and a
 * screen-sized preview (what the tools show and work on live), and hosts the bottom bar. While a
 * tool is open the top bar offers Cancel and Apply, otherwise Close and Save. Save writes
 * ext/&lt;ds_photo_editor_output_directory&gt;/&lt;name&gt;&lt;yyyyMMdd'T'HHmmss&gt;.&lt;ext&gt;
 * and returns RESULT_OK with the file's Uri as data.
 */
public class IxmeNiaActivity extends Activity implements View.OnClickListener, FragmentManager.OnBackStackChangedListener {

    /** The longer side of the HD bitmap at most; larger images are decoded at a half, a quarter... */
    private static final int HD_MAX_SIZE = 4096;

    /** The result a tool activity (crop, sticker, text, draw) leaves before it finishes. */
    public static Bitmap intentResult;

    public ImageView dsMainImageView;
    public int toolType;
    public int seekBarValue = -1000;
    public int filterLutIdValue = -1;
    public int frameIdValue = -1;

    private Bitmap hdBitmap;
    private Bitmap preview;
    private Bitmap savedBitmap;
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private ProgressDialog loadingDialog;
    private int loadingCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ds_photo_editor);
        dsMainImageView = findViewById(R.id.ds_photo_editor_main_image_view);
        titleView = findViewById(R.id.ds_photo_editor_top_bar_title);
        leftButton = findViewById(R.id.ds_photo_editor_top_button_left);
        rightButton = findViewById(R.id.ds_photo_editor_top_button_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        loadingDialog = DialogUtils.createProgressDialog(this, getString(R.string.ds_photo_editor_loading_indicator_loading), ProgressDialog.STYLE_SPINNER, false);

        hdBitmap = decode(getIntent().getData());
        if (hdBitmap == null) {
            Toast.makeText(this, getString(R.string.ds_photo_editor_error_unknown), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        showPreviewOf(hdBitmap);

        getFragmentManager().addOnBackStackChangedListener(this);
        if (savedInstanceState == null) {
            BottomBarFragment bottomBar = new BottomBarFragment();
            Bundle arguments = new Bundle();
            arguments.putIntArray("ds_photo_editor_tools_to_hide", getIntent().getIntArrayExtra("ds_photo_editor_tools_to_hide"));
            bottomBar.setArguments(arguments);
            getFragmentManager().beginTransaction()
                    .add(R.id.ds_photo_editor_bottom_bar_fragment_container, bottomBar)
                    .commit();
        }
    }

    /** The image at the Uri (file:// or content://) as a mutable bitmap, or null. */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inJustDecodeBounds = false;
            options.inMutable = true;
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > HD_MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Shows a preview of the bitmap no larger than the screen. */
    private void showPreviewOf(Bitmap bitmap) {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        preview = BitmapUtils.resizeBitmap(bitmap, Math.min(longer, Math.max(size.x, size.y)));
        dsMainImageView.setImageBitmap(preview);
    }

    public Bitmap getHdBitmap() {
        return hdBitmap;
    }

    public void setHdBitmap(Bitmap bitmap) {
        hdBitmap = bitmap;
    }

    public Bitmap getPreview() {
        return preview;
    }

    /**
     * Keeps the shown image for Cancel. The bitmap is kept, not the drawable: setImageBitmap puts
     * the next bitmap into the same drawable.
     */
    public void saveCurrentDrawable(Drawable drawable) {
        savedBitmap = ((BitmapDrawable) drawable).getBitmap();
    }

    public void updateTopbarTitle(String title) {
        titleView.setText(title);
    }

    /** Calls overlap (several tasks at once); the dialog stays until the last one is done. */
    public void showLoadingIndicator() {
        if (loadingCount++ == 0) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingIndicator() {
        if (loadingCount > 0 && --loadingCount == 0) {
            loadingDialog.dismiss();
        }
    }

    private boolean isToolOpen() {
        return getFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public void onBackStackChanged() {
        leftButton.setText(isToolOpen() ? R.string.ds_photo_editor_top_bar_cancel : R.string.ds_photo_editor_top_bar_close);
        rightButton.setText(isToolOpen() ? R.string.ds_photo_editor_top_bar_apply : R.string.ds_photo_editor_top_bar_save);
        if (!isToolOpen()) {
            updateTopbarTitle(getString(R.string.ds_photo_editor_title));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            onBackPressed();
        } else if (isToolOpen()) {
            apply();
        } else {
            save();
        }
    }

    @Override
    public void onBackPressed() {
        if (isToolOpen()) {
            // Cancel: the image as it was before the tool opened
            dsMainImageView.setImageBitmap(savedBitmap);
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /** The tool's result stays on screen as the new preview; the HD bitmap gets the same step. */
    private void apply() {
        preview = ((BitmapDrawable) dsMainImageView.getDrawable()).getBitmap();
        if (toolType == 8) {
            hdBitmap = OrientationFragment.hdBitmap;
        } else {
            new ImageEffectTask(this, filterLutIdValue, frameIdValue, seekBarValue).execute(toolType);
        }
        getFragmentManager().popBackStack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop 3, sticker 1, text 2, draw 4: each leaves its result in intentResult.
        if (resultCode == RESULT_OK && intentResult != null) {
            hdBitmap = intentResult;
            intentResult = null;
            showPreviewOf(hdBitmap);
        }
    }

    private void save() {
        String name = new File(getIntent().getData().getPath()).getName();
        int dot = name.lastIndexOf('.');
        String extension = dot > 0 ? name.substring(dot + 1) : "jpg";
        File directory = new File(Environment.getExternalStorageDirectory(), getIntent().getStringExtra("ds_photo_editor_output_directory"));
        directory.mkdirs();
        File file = new File(directory, (dot > 0 ? name.substring(0, dot) : name)
                + new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date()) + "." + extension);
        try (FileOutputStream out = new FileOutputStream(file)) {
            hdBitmap.compress(extension.equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, getString(R.string.ds_photo_editor_error_save), Toast.LENGTH_LONG).show();
            return;
        }
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
