/*
 * Shows the videos stored in one fixed media folder as a list and offers a per-video menu to play,
 * rename, delete, share or show details. onCreate reads the banner settings from shared
 * preferences and fills the banner area with either a downloaded image that opens a link or a
 * rotating ad unit. It then starts LoadData, which queries MediaStore off the UI thread and hands
 * the filled videoList to a new VideoListAdapter. A row tap records the row's index in ps and its
 * path in path1 before opening the menu, and every menu action reads those two fields. Rename and
 * delete change the file on disk, update MediaStore and then update or reload the list.
 */
package com.elnevo.videotoimageconverter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyVideoList extends AppCompatActivity {

    ListView album_wise_gridview;
    VideoListAdapter videoListAdapter;
    /**
     * Replaced with a new empty list each time LoadData runs; the adapter is rebuilt over the new
     * list once loading finishes, so positions in ps refer to this list.
     */
    ArrayList<Video> videoList;
    AsyncTask task;
    String newString;
    String playLabel;
    String path1 = null;
    String renameLabel;
    String shareLabel;
    String detailsLabel;
    String deleteLabel;
    /**
     * Position of the row last tapped, set by the adapter before showmenu runs; play, rename,
     * delete, share and details all index videoList with it.
     */
    int ps;
    private String path;
    // Banner
    private String str_BAdmob = "";
    /**
     * Banner settings read from shared preferences in onCreate; a non-empty image URL takes
     * priority over the ad unit list in str_BAdmob.
     */
    private String str_BimgUrl = "";
    private String str_BlinkUrl = "";
    private String str_BlinkType = "";
    private AdView bannerAdmob = null;
    private ImageView bannerImageView = null;
    private Bitmap bannerBitmap;
    private LinearLayout bannerLayout;
    SharedPreferences sharedPref;

    /**
     * Holds selected positions; onBackPressed clears it instead of leaving while it is non-empty.
     */
    ArrayList<Integer> selectedFile = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_wise_videos);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }


        // The four banner keys must be read before loadBanner runs, since it branches on these
        // fields.
        sharedPref = getSharedPreferences("videotoimageconverter", MODE_PRIVATE);
        str_BAdmob = sharedPref.getString("banner_admob", "");
        str_BimgUrl = sharedPref.getString("banner_img_url", "");
        str_BlinkUrl = sharedPref.getString("banner_link_url", "");
        str_BlinkType = sharedPref.getString("banner_link_type", "");
        loadBanner();

        album_wise_gridview = findViewById(R.id.album_wise_images_gridview);

        playLabel = getResources().getString(R.string.album_wise_images_contextual_menu1);
        renameLabel = getResources().getString(R.string.album_wise_images_contextual_menu12);
        shareLabel = getResources().getString(R.string.album_wise_images_contextual_menu3);
        detailsLabel = getResources().getString(R.string.album_wise_images_contextual_menu4);
        deleteLabel = getResources().getString(R.string.album_wise_images_contextual_menu11);

        Bundle extras = getIntent().getExtras();
        // Stored in newString; LoadData only turns it into an absolute path and filters by a fixed
        // bucket name instead.
        newString = "Media_Editor_Videos";

        // Loading runs asynchronously, so videoListAdapter stays null until onPostExecute has run.
        new LoadData().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the ad view; it is null when no ad was created or
        // after onDestroy.
        if (bannerAdmob != null)
            bannerAdmob.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerAdmob != null)
            bannerAdmob.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the field to null after destroy keeps onResume and onPause from touching a
        // destroyed view.
        if (bannerAdmob != null) {
            bannerAdmob.destroy();
            bannerAdmob = null;
        }
    }

    @Override
    public void onBackPressed() {
        // With nothing selected, back closes the screen; otherwise the first press only clears the
        // selection and redraws the rows.
        if (selectedFile.size() == 0) {
            finish();
            super.onBackPressed();
        } else {
            selectedFile.clear();
            videoListAdapter.notifyDataSetChanged();
            // invalidateOptionsMenu exists only from API 11 on, so older devices skip the menu
            // refresh.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Picks the unit from the base-1024 logarithm, e.g. 1536 bytes gives log10(1536)/log10(1024) ≈
     * 1.06, truncated to 1, so 1536/1024 = 1.5 prints as "1.5 KB". Zero or negative sizes return
     * "0" without a unit.
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public void showmenu() {
        // The order of this array fixes the indices used below: 0 plays, 1 renames, 2 deletes, 3
        // shares and 4 shows details.
        final String items[] = {playLabel, renameLabel, deleteLabel, shareLabel, detailsLabel};


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.options));
        builder.setCancelable(true);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                if (item == 0) {

                    // Plays the video with an external player
                    String videoPath = videoList.get(ps).getMoviePath();

                    // The authority is the package name plus ".fileprovider", so it must match the
                    // provider declared for this app or getUriForFile throws for the file.
                    Uri photoURI = FileProvider.getUriForFile(MyVideoList.this,
                            getApplicationContext().getPackageName() + ".fileprovider",
                            new File(videoPath));

                    Intent intentquick = new Intent(android.content.Intent.ACTION_VIEW);

                    intentquick.setDataAndType(photoURI, "video/*");


                    intentquick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The read grant lets the external player open the content URI, which it could
                    // not read from a raw file path.
                    intentquick.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intentquick);
                } else if (item == 1) {

                    // Rename
                    openDialog();

                } else if (item == 2) {

                    // Deletes a video
                    AskOption().show();

                } else if (item == 3) {

                    // Share video
                    String videoPath = videoList.get(ps).getMoviePath();

                    Uri photoURI = FileProvider.getUriForFile(MyVideoList.this,
                            getApplicationContext().getPackageName() + ".fileprovider",
                            new File(videoPath));

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, photoURI);

                    startActivity(intent);

                } else if (item == 4) {

                    // details
                    String videoPath = videoList.get(ps).getMoviePath();

                    File videoFile = new File(videoPath);
                    String nameIndex = videoFile.getName();
                    String pathIndex = videoFile.getAbsolutePath();
                    // Integer division gives whole megabytes, e.g. 5,500,000 bytes is 5 MB and
                    // anything under 1,048,576 bytes shows as 0 MB.
                    long file_size = videoFile.length() / 1024 / 1024;

                    String finalsize = String.valueOf(file_size) + " MB";
                    Date lastModDate = new Date(videoFile.lastModified());
                    SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
                    String formattedDate = formatter.format(lastModDate);


                    final Dialog dialogs = new Dialog(MyVideoList.this);
                    // The custom layout supplies the text views and OK button looked up below, so
                    // those ids must exist in R.layout.custom.
                    dialogs.setContentView(R.layout.custom);

                    TextView title = new TextView(MyVideoList.this);
                    title.setText(getResources().getString(R.string.details));
                    title.setPadding(10, 10, 10, 10);
                    title.setGravity(Gravity.CENTER);
                    title.setTextColor(getResources().getColor(R.color.ColorPrimaryDark));

                    dialogs.setTitle(getResources().getString(R.string.details));
                    TextView filename = dialogs.findViewById(R.id.text1);
                    TextView filedate = dialogs.findViewById(R.id.text2);
                    TextView filesize = dialogs.findViewById(R.id.text3);
                    TextView file_path = dialogs.findViewById(R.id.text4);

                    filename.setText(nameIndex);
                    filedate.setText(finalsize);
                    filesize.setText(formattedDate);
                    file_path.setText(pathIndex);


                    Button dialogButton = dialogs.findViewById(R.id.buttondialogok);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogs.dismiss();
                        }
                    });

                    dialogs.show();

                }
            }
        });
        // This later setCancelable(false) overrides the earlier true, so the dialog closes only
        // through an item or the Cancel button.
        builder.setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.dismiss();

                            }
                        });

        builder.create().show();

    }

    /**
     * Builds the rename prompt for the file at path1, which the adapter sets just before the menu
     * opens.
     */
    public void openDialog() {
        LinearLayout linearLayout = new LinearLayout(MyVideoList.this);
        linearLayout.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setPadding(30, 0, 30, 0);
        File file = new File(path1);
        String filename = file.getName();
        final EditText saveas = new EditText(MyVideoList.this);
        if (saveas.getLinksClickable()){
            saveas.setLinkTextColor(Color.BLUE);
        }
        saveas.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        saveas.setImeOptions(EditorInfo.IME_ACTION_DONE);
        saveas.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        saveas.setSelectAllOnFocus(true);
        saveas.setTextColor(Color.parseColor("#FF0000"));

        // The field starts with the full name including the extension, and select-all-on-focus
        // lets the user overwrite it at once.
        saveas.setText(filename);
        AlertDialog.Builder dialog = new AlertDialog.Builder(MyVideoList.this);
        dialog.setTitle(getResources().getString(R.string.renameimage));
        dialog.setMessage(getResources().getString(R.string.renameimage));
        linearLayout.addView(saveas);
        dialog.setView(linearLayout);

        dialog.setPositiveButton(getResources().getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int whichButton) {

                        String newName = saveas.getEditableText().toString();
                        // The typed text replaces the whole last path segment, extension included,
                        // so the user has to keep or retype the extension.
                        String fil = path1.substring(path1.lastIndexOf("/") + 1);
                        String newPath = path1.substring(0, path1.length() - fil.length()) + newName;

                        File newFile = new File(newPath);
                        File oldFile = new File(path1);

                        // Moves the file and updates MediaStore for the old and new paths; only
                        // then do the scan and insert below run, else the user is told.
                        if (renameImageFile(MyVideoList.this, oldFile, newFile)) {

                            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{newFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            });

                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, newFile.toString());
                            values.put(MediaStore.Video.Media.MIME_TYPE, videoList.get(ps).getMimeType());
                            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            Toast.makeText(MyVideoList.this, getResources().getString(R.string.vid_rename_failed), Toast.LENGTH_SHORT).show();
                        }

                        // The renamed entry is dropped at once, then LoadData replaces the whole
                        // list from MediaStore.
                        videoList.remove(ps);
                        videoListAdapter.notifyDataSetChanged();
                        new LoadData().execute();
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface,
                                        int whichButton) {
                    }
                });
        dialog.show();
    }

    /**
     * Returns true only when the rename on disk succeeded; on failure MediaStore is not touched
     * and false is returned. A name already taken (the file's own included) is refused, since
     * renameTo would replace that file, and removeMedia would then delete the only copy.
     */
    public static boolean renameImageFile(Context c, File from, File to) {
        boolean statusFlag = false;

        if (!to.exists() && from.renameTo(to)) {
            // update the media store
            removeMedia(c, from);
            addMedia(c, to);
            statusFlag = true;

        }
        return statusFlag;
    }

    public static void addMedia(Context c, File f) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(f);
        intent.setData(uri);
        c.sendBroadcast(intent);
    }

    private static void removeMedia(Context c, File f) {

        ContentResolver resolver = c.getContentResolver();
        // Deletes every video row whose DATA column equals the file's absolute path; a path with
        // no row deletes nothing.
        resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?",
                new String[]{f.getAbsolutePath()});
    }

    /**
     * Only builds the confirmation dialog; the caller has to call show().
     */
    private AlertDialog AskOption() {
        return new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.delete))
                .setMessage(getResources().getString(R.string.delete_msg))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {


                        String videoPath = videoList.get(ps).getMoviePath();

                        File filetodelete = new File(videoPath);

                        String filename1 = videoPath.substring(videoPath.lastIndexOf("/") + 1);
                        String u = filename1.split("\\.(?=[^\\.]+$)")[0];


                        // Deletion is attempted only if the file exists, and the media refresh
                        // below runs either way.
                        if (filetodelete.exists()) {
                            boolean deleted = filetodelete.delete();
                        }

                        // API 19 and later get a scan broadcast for the single file; older
                        // versions get a media-mounted broadcast for the whole external storage
                        // root.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(filetodelete)));
                        }

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                                    + Environment.getExternalStorageDirectory())));
                        }

                        MediaScannerConnection.scanFile(MyVideoList.this,
                                new String[]{filetodelete.toString()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {

                                    }
                                });
                        // The row is removed from the in-memory list by position without
                        // reloading, so ps must still point at the deleted video.
                        videoList.remove(ps);
                        videoListAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }

                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true so the options menu is shown; no items are added here.
        return (true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {


            // The toolbar up arrow goes through onBackPressed, so it first clears a selection just
            // as the back key does.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;

        }

        return result;
    }

    public String timeconvert(long milliseconds) {
        // Splits the duration into clock fields, e.g. 3,725,000 ms gives 1 hour, 2 minutes and 5
        // seconds and prints "01:02:05". Hours are taken modulo 24.
        int hrs = (int) TimeUnit.MILLISECONDS.toHours(milliseconds) % 24;
        int min = (int) TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60;
        int sec = (int) TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60;
        return String.format("%02d:%02d:%02d", hrs, min, sec);
    }


    /**
     * Chooses one banner source: a downloaded image when banner_img_url is set, otherwise an ad
     * when banner_admob is set, otherwise the banner area is hidden.
     */
    private void loadBanner() {
        bannerLayout = findViewById(R.id.adView);
        bannerLayout.setBackgroundColor(Color.WHITE);
        bannerLayout.setPadding(0, 24, 0, 24);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (!str_BimgUrl.equals("")) {
            bannerImageView = new ImageView(MyVideoList.this);

            Thread mThread = new Thread() {

                @Override
                public void run() {
                    try {

                        URL url = new URL(str_BimgUrl);

                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        bannerBitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        conn.disconnect();
                        // decodeStream returns null for content that is not an image: nothing to show then.
                        if (bannerBitmap == null) return;
                        // Treats the image's pixel size as dp and converts it for this screen,
                        // e.g. a 320x50 image at density 2.0 becomes 640x100.
                        int widthA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerBitmap.getWidth(), MyVideoList.this.getResources().getDisplayMetrics());
                        int heightA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerBitmap.getHeight(), MyVideoList.this.getResources().getDisplayMetrics());
                        bannerBitmap = Bitmap.createScaledBitmap(bannerBitmap, widthA, heightA, true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bannerImageView.setImageBitmap(bannerBitmap);
                            }
                        });


                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };


            mThread.start();
            // The view is added at once; the download thread sets its image when it arrives.
            bannerLayout.addView(bannerImageView);

            final PackageManager packageManager = getPackageManager();
            Intent launchIntent = null;

            // launchIntent is non-null only when the package named in banner_link_type is installed
            // and has a launch intent.
            if (!str_BlinkType.equals(""))
                launchIntent = packageManager.getLaunchIntentForPackage(str_BlinkType);

            try {
                String smartlinkPackage = "";
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // A set link type other than "default" whose package is installed sends clicks to
                // one of the four listed packages; an empty, "default" or missing package falls
                // through to the plain ACTION_VIEW branch.
                if (str_BlinkType != null && !str_BlinkType.equals("") && !str_BlinkType.equals("default") && launchIntent != null) {
                    switch (str_BlinkType) {
                        case "com.nhn.android.search":
                            smartlinkPackage = "com.nhn.android.search";
                            break;
                        case "net.daum.android.daum":
                            smartlinkPackage = "net.daum.android.daum";
                            break;
                        case "com.sec.android.app.sbrowser":
                            smartlinkPackage = "com.sec.android.app.sbrowser";
                            break;
                        case "com.android.chrome":
                            smartlinkPackage = "com.android.chrome";
                            break;
                        default:
                            break;
                    }

                    // The first listed package gets a custom-scheme URL that carries the link
                    // URL-encoded as a query parameter instead of the raw link.
                    if (smartlinkPackage.equals("com.nhn.android.search")) {
                        final String naverUrl = "naversearchapp://inappbrowser?url=" + URLEncoder.encode(str_BlinkUrl, "UTF-8") + "&target=new&version=6";
                        bannerImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(naverUrl));
                                // Starting from the application context needs
                                // FLAG_ACTIVITY_NEW_TASK because that context is not an activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    } else if (smartlinkPackage.equals("net.daum.android.daum")) {
                        bannerImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(str_BlinkUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // setPackage makes the view intent resolve only to that app, not
                                // to a chooser.
                                intent.setPackage("net.daum.android.daum");
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    } else if (smartlinkPackage.equals("com.sec.android.app.sbrowser")) {
                        bannerImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(str_BlinkUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage("com.sec.android.app.sbrowser");
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    } else if (smartlinkPackage.equals("com.android.chrome")) {
                        bannerImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(str_BlinkUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage("com.android.chrome");
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    }
                } else {
                    bannerImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            intent.setData(Uri.parse(str_BlinkUrl));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (str_BAdmob.equals("")) {
                bannerLayout.setVisibility(View.INVISIBLE);
            } else {
                loadBannerAdmob();
            }
        }
    }

    private void loadBannerAdmob() {
        String admob_code = "";
        // banner_admob holds comma-separated ad unit ids; they are trimmed and shuffled, and the
        // first one is used, so each screen opening may show a different unit, e.g. "a, b" gives
        // "a" or "b".
        String[] admob_spl = str_BAdmob.split(",");
        List<String> admob_arr = new ArrayList<String>();
        for (int i = 0; i < admob_spl.length; i++)
            admob_arr.add(admob_spl[i].trim());
        Collections.shuffle(admob_arr);
        if (admob_arr.size() > 0)
            admob_code = admob_arr.get(0);

        bannerAdmob = new AdView(MyVideoList.this);
        bannerAdmob.setAdSize(AdSize.SMART_BANNER);
        bannerAdmob.setAdUnitId(admob_code);
        bannerAdmob.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // The ad view joins the layout after the first ad has loaded (a refresh reloads
                // it in place), so an empty ad slot never takes space.
                if (bannerAdmob.getParent() == null) bannerLayout.addView(bannerAdmob);

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure the banner area is hidden but keeps its space, because INVISIBLE does
                // not collapse the layout.
                bannerLayout.setVisibility(View.INVISIBLE);
            }

        });
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("").build();
        bannerAdmob.loadAd(adRequest);
    }

    /**
     * Adapts the given list to rows and keeps its own reference to it, so it shows the list that
     * existed when it was built.
     */
    public class VideoListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Video> videoList;
        RelativeLayout rl;

        public VideoListAdapter(Context context, ArrayList<Video> videoList) {
            this.context = context;
            this.videoList = videoList;
        }

        @Override
        public int getCount() {
            return videoList.size();
        }

        public void clear() {
            videoList.clear();
        }

        @Override
        public Object getItem(int position) {
            return videoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they change whenever items are removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            ViewHolder viewHolder;

            // Inflates and looks up the child views only for new rows; recycled rows get them back
            // from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.album_wise_video_, null);

                viewHolder.title = convertView.findViewById(R.id.title);
                viewHolder.durations = convertView.findViewById(R.id.durations);
                viewHolder.date = convertView.findViewById(R.id.date);
                viewHolder.size = convertView.findViewById(R.id.size);
                viewHolder.format = convertView.findViewById(R.id.format);
                viewHolder.time = convertView.findViewById(R.id.time);
                viewHolder.selectimage = convertView.findViewById(R.id.select_image);
                viewHolder.thumbnail = convertView.findViewById(R.id.thumbimage);
                viewHolder.chotatick = convertView.findViewById(R.id.imageView55);
                viewHolder.relativeLayout = convertView.findViewById(R.id.ll1);
                rl = (RelativeLayout) convertView;

                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            Video video = (Video) getItem(position);

            if (video.getMoviePath() != null) {
                // Glide loads a frame of the local video as a 200x200 center-cropped thumbnail and
                // shows the placeholder until then.
                Uri uri = Uri.fromFile(new File(video.getMoviePath()));

                Glide
                        .with(MyVideoList.this)
                        .load(uri)
                        .override(200, 200)
                        .centerCrop()
                        .placeholder(getResources().getDrawable(R.drawable.ic_videodefalt))
                        .into(viewHolder.thumbnail);


            }

            viewHolder.title.setText(video.getTitle());

            String filename = video.getMoviePath().substring(video.getMoviePath().lastIndexOf("/") + 1);
            // split off the file extension; a name without one gives a single token
            String[] tokens = filename.split("\\.(?=[^\\.]+$)");
            viewHolder.title.setText(video.getTitle());
            String path = video.getMoviePath();
            File file = new File(path);
            Date lastModDate = new Date(file.lastModified());
            Format formatter = new SimpleDateFormat("MMMM dd, yyyy");
            String datee = formatter.format(lastModDate);
            Format formatter2 = new SimpleDateFormat("hh:mm aaa");
            String time = formatter2.format(lastModDate);
            viewHolder.date.setText(datee);
            // The size comes from the Video object's stored size, while the date and time come
            // from the file's last-modified time on disk.
            viewHolder.size.setText(" || " + readableFileSize(video.getsize()));
            viewHolder.format.setText(" || " + (tokens.length > 1 ? tokens[1] : ""));
            String times = timeconvert(video.getDuration());
            viewHolder.durations.setText(times);

            viewHolder.title.setText(video.getTitle());
            viewHolder.date.setText(datee);
            viewHolder.time.setText(time);
            viewHolder.durations.setText(times);

            viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ps and path1 must be set before showmenu, because every menu action reads
                    // them when it is chosen.
                    ps = position;
                    path1 = videoList.get(position).getMoviePath();
                    showmenu();
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the row's child views in the view tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView title, durations, date, size, time, format;
        ImageView selectimage, thumbnail, chotatick;
        RelativeLayout relativeLayout;
        int id;
    }

    public class LoadData extends AsyncTask<String, Void, String> {

        private ProgressDialog mDialog;

        @Override
        protected String doInBackground(String... urls) {
            try {

                String searchParams = "bucket_display_name = " + "\"" + "Video_to_Image_Converter_Videos" + "\"";

                String targetPath = new File(newString).getAbsolutePath();

                Uri trainImageDirectory = Uri.parse(targetPath);
                Context con = MyVideoList.this;
                String[] mediaColumns = {MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.MIME_TYPE,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE
                };
                String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";
                String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA};
                Cursor mediaCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, searchParams, null, sortOrder);
                assert mediaCursor != null;

                if (mediaCursor.moveToFirst()) {
                    do {
                        int id = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Video.Media._ID));
                        // A thumbnail cursor is opened for each video row, passed with the media
                        // cursor to the Video constructor, and closed right after.
                        Cursor thumbCursor = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + " = ?", new String[]{String.valueOf(id)}, null);
                        Video video = new Video(mediaCursor, thumbCursor, con);
                        videoList.add(video);
                        thumbCursor.close();
                    } while (mediaCursor.moveToNext());
                }
                mediaCursor.close();
            } catch (Exception EXCEPTION) {
                EXCEPTION.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // A fresh list is made on the UI thread before the background query starts filling it.
            videoList = new ArrayList<>();
            try {
                mDialog = new ProgressDialog(MyVideoList.this);
                mDialog.setMessage(getResources().getString(R.string.loading_videos));
                // The progress dialog cannot be cancelled, so the user waits until onPostExecute
                // closes it.
                mDialog.setCancelable(false);
                mDialog.show();

            } catch (Exception EXCEPTION) {
                EXCEPTION.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                mDialog.cancel();
                // A new adapter is built on every load, which replaces the one the rename and
                // delete paths notify.
                videoListAdapter = new VideoListAdapter(MyVideoList.this, videoList);
                album_wise_gridview.setAdapter(videoListAdapter);
                // The empty view is shown by the ListView automatically whenever the adapter has
                // no rows.
                album_wise_gridview.setEmptyView(findViewById(R.id.emptyElement));
            } catch (Exception EXCEPTION) {
                EXCEPTION.printStackTrace();
            }
        }
    }
}
