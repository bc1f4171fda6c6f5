/*
 * Shows a title-less dialog-style screen that downloads one image from a URL in the launching
 * intent and, when the image is tapped, opens a second URL in a named installed app or through a
 * system handler. onCreate copies three string extras into fields. initDialog then starts a worker
 * thread that fetches and scales the bitmap and hands it to the UI thread, and attaches the click
 * listener that calls goPlay. goPlay picks the launch path from str_playType, sets RESULT_OK and
 * finishes; finish is called nowhere else.
 */
package com.elnevo.videotoimageconverter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class DialogUpdate extends Activity {
    /**
     * Holds the launching intent; it is read only in onCreate.
     */
    private Intent intent;
    /**
     * The empty defaults are replaced in onCreate by getStringExtra, which yields null for an
     * absent extra, so each of these three fields may be null afterwards.
     */
    private String str_playImg = "";
    /**
     * Target URL used by every launch path in goPlay; one package receives it URL-encoded as a
     * query value.
     */
    private String str_playUrl = "";
    /**
     * Null, empty, "default" or a package name; goPlay chooses its launch path from this value.
     */
    private String str_playType = "";
    /**
     * Written by the download thread and read by the runnable it posts to the UI thread; the post
     * follows the last write, so the UI side sees the scaled bitmap.
     */
    private Bitmap bitmap;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, otherwise the
        // platform throws, so these two lines keep this order.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_dialog);

        intent = getIntent();
        str_playImg = intent.getStringExtra("str_playImg");
        str_playUrl = intent.getStringExtra("str_playUrl");
        str_playType = intent.getStringExtra("str_playType");

        // Runs after the extras are read because the thread started there reads str_playImg.
        initDialog(DialogUpdate.this);
    }

    /**
     * Every event other than an outside touch is reported as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_OUTSIDE) { // touch dialog outside => finish() 명령이 사라짐.
            return false;
        }
        return true;
    }

    /**
     * Empty and without a call to super, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Binds the image view, starts the download and attaches the tap handler.
     */
    private void initDialog(Context context) {
        imageView = findViewById(R.id.dialog_image);

        Thread mThread = new Thread() {
            @Override
            public void run() {
                try{
                    // An unparseable str_playImg fails here with MalformedURLException, which the
                    // catch below only prints.
                    URL url = new URL(str_playImg);
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();

                    // getInputStream throws on a failed connection or an HTTP error status, so the
                    // thread ends through the catch below with no image.
                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    conn.disconnect();
                    // decodeStream returns null for content that is not an image: nothing to show then.
                    if (bitmap == null) return;
                    // COMPLEX_UNIT_DIP multiplies by the display density: a 200 x 100 pixel image
                    // at density 2.0 becomes 400 x 200. The int cast truncates, so 101 at 1.5
                    // gives 151.
                    int widthA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bitmap.getWidth(), getResources().getDisplayMetrics());
                    int heightA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bitmap.getHeight(), getResources().getDisplayMetrics());

                    // Passing true filters while scaling, which smooths the enlarged image.
                    bitmap = Bitmap.createScaledBitmap(bitmap, widthA, heightA, true);
                    // Views may only be changed on the UI thread, so the bitmap is handed over
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch(MalformedURLException e) {
                    e.printStackTrace();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        };

        // The download runs on its own thread because the platform rejects network I/O on the main
        // thread; it shows the bitmap when it arrives. If the URL was malformed or the download
        // failed, the view shows nothing.
        mThread.start();

        // The listener is attached without waiting for the download, so goPlay can run while the
        // view is still empty.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPlay();
            }
        });
    }

    /**
     * A plain ACTION_VIEW intent lets the system resolve the URL when str_playType names no usable
     * package. Four listed packages instead get the URL sent to that package, one of them through
     * a custom scheme. Those four launches are queued on a Handler, so they run after setResult
     * and finish below. An exception thrown directly in this method skips setResult and finish and
     * leaves the screen open.
     */
    public void goPlay() {
        try {
            String targetPack = "";
            int cls = -1;
            PackageManager packageManager = getPackageManager();
            Intent launchIntent = null;
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher entry, which routes that case into the branch below.
            if(str_playType != null && !str_playType.equals("")) launchIntent = packageManager.getLaunchIntentForPackage(str_playType);
            if(str_playType == null || str_playType.equals("") || str_playType.equals("default") || launchIntent == null) { // 선택팝업 이용

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(str_playUrl));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i); // startActivity 시키면 선택팝업 나옴

            } else { // 바로 실행
                // Any installed package not listed here leaves cls at -1 and targetPack empty; the
                // last branch below then falls back to the chooser.
                switch (str_playType) {
                    case "net.daum.android.daum":
                        cls = 1;
                        break;
                    case "com.nhn.android.search":
                        cls = 0;
                        break;
                    case "com.sec.android.app.sbrowser":
                        cls = 2;
                        break;
                    case "com.android.chrome":
                        cls = 3;
                        break;
                }

                // Maps cls back to a package string; each case of the first switch pairs one name
                // with one number, so targetPack ends equal to str_playType for the four listed
                // names.
                switch (cls) {
                    case 0: // naver
                        targetPack = "com.nhn.android.search";
                        break;
                    case 1: // daum
                        targetPack = "net.daum.android.daum";
                        break;
                    case 2: // samsung
                        targetPack = "com.sec.android.app.sbrowser";
                        break;
                    case 3: //chrome
                        targetPack = "com.android.chrome";
                        break;
                }

                if (targetPack.equals("com.nhn.android.search")) {
                    final String naverUrl = "naversearchapp://inappbrowser?url=" + URLEncoder.encode(str_playUrl, "UTF-8") + "&target=new&version=6";
                    // new Handler() binds to the calling thread's looper, which is the UI thread
                    // here. postDelayed with 0 queues the runnable to run after goPlay returns, so
                    // its exceptions must be caught inside it because the outer try has ended by
                    // then.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                Intent naverIntent = new Intent(Intent.ACTION_VIEW);
                                if (naverIntent != null) {
                                    naverIntent.setData(Uri.parse(naverUrl));
                                    naverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // The application context is not an activity, so the NEW_TASK
                                    // flag set above is needed for this start.
                                    getApplicationContext().startActivity(naverIntent);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 0);

                } else if (targetPack.equals("net.daum.android.daum")) {
                    Handler mHandler = new Handler();

                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                Intent view = new Intent(Intent.ACTION_VIEW);
                                if (view != null) {
                                    view.setData(Uri.parse(str_playUrl));
                                    view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // setPackage limits resolution to that one package; if it has
                                    // no matching activity, startActivity throws
                                    // ActivityNotFoundException, which the catch below only
                                    // prints.
                                    view.setPackage("net.daum.android.daum");
                                    getApplicationContext().startActivity(view);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 0);
                } else if (targetPack.equals("com.sec.android.app.sbrowser")) {
                    Handler mHandler = new Handler();

                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                Intent view = new Intent(Intent.ACTION_VIEW);
                                if (view != null) {
                                    view.setData(Uri.parse(str_playUrl));
                                    view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    view.setPackage("com.sec.android.app.sbrowser");

                                    getApplicationContext().startActivity(view);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 0);
                } else if (targetPack.equals("com.android.chrome")) {
                    Handler mHandler = new Handler();

                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                Intent view = new Intent(Intent.ACTION_VIEW);
                                if (view != null) {
                                    view.setData(Uri.parse(str_playUrl));
                                    view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    view.setPackage("com.android.chrome");

                                    getApplicationContext().startActivity(view);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 0);
                } else {
                    // Started at once rather than through a Handler, so a failure here reaches the
                    // outer catch and skips finish.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str_playUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }

            // Reached after every branch above unless it threw; for the queued launches, finish is
            // requested before the launch runs.
            setResult(RESULT_OK);
            finish();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
