/*
 * Shows the images of one media-store bucket in a grid and hands a tapped image to a photo editor,
 * with a banner and an interstitial ad around it. onCreate reads the bucket name from the starting
 * intent, loads ad settings from preferences, builds the banner through loadBanner and starts
 * LoadData. LoadData queries the media store off the main thread into the static imageList and
 * then binds an ImageListAdapter to the grid. Each grid cell opens the editor with request code 1,
 * and onActivityResult reacts to an OK result by closing the album screens and reopening
 * AlbumWiseImages. The banner is either a downloaded image with a configurable click target or an
 * AdMob view, whose lifecycle is forwarded in onResume, onPause and onDestroy.
 */
package com.elnevo.videotoimageconverter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AlbumWiseImages2 extends AppCompatActivity implements AdapterView.OnItemClickListener
{

	/**
	 * Names of preference files read in onCreate; each supplies one string copied into a field
	 * (fakepass, pass, varfinal, varfinal2), with an empty string when the key is absent.
	 */
	public static final String PREFS_NAME = "MyPreferenceFile";
	public static final String FAKE_PIN = "MyPreferenceFileFakePin";
	public static final String VAR_FINAL = "CheckingVariablevarfinal";
	public static final String CHECK = "Checkingfinish";
	private static final String LOG_TAG = "MoviePlayer";
	/**
	 * Set by onItemClick to the file path of the last clicked grid item; being static, it is
	 * shared by every instance of this activity.
	 */
	static String path = null;
	/**
	 * Filled by LoadData.doInBackground and passed to ImageListAdapter in onPostExecute, which
	 * keeps its own reference to the list object it receives.
	 */
	static ArrayList<Image> imageList;
	/**
	 * Both static references are set in onCreate, so the interstitial and the running instance can
	 * be reached through the class without holding an instance.
	 */
	public static InterstitialAd mInterstitialAd;
	public static Activity albumWiseImages2;
	File extStore;
	SharedPreferences sharedPref;
	int positionss;
	int ps;
	File outputFile;
	Button hide;
	String one;
	String two;
	String three;
	String four;
	String varfinal;
	String varfinal2;
	String pass;
	String fakepass;
	int progescout1 = 0;
	boolean flagcancel;
	AsyncTask task;
	boolean FlagCancelled = false;
	GridView album_wise_gridview;
	ProgressDialog mDialog;
	private int count;
	int name;
	ImageListAdapter imageListAdapter;
	String bucketName;
	Context context;
	private Toolbar toolbar;
	boolean[] thumbnailsselection = new boolean[count];
	ArrayList<Integer> selectedFile = new ArrayList<>();
	boolean activityresult = true;
	boolean checkk = true;
	ProgressDialog progressDialog = null;
	boolean dissu = true;
	boolean adviews = false;

	private String str_IAdmob = "";

	private String str_BAdmob = "";
	private String str_BimgUrl = "";
	private String str_BlinkUrl = "";
	private String str_BlinkType = "";

	private LinearLayout bannerLayout = null;
	private AdView bannerAdmob = null;
	private Bitmap bannerBitmap = null;
	private ImageView bannerImageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_wise_images);
		Bundle extras = getIntent().getExtras();
		mDialog = null;

		albumWiseImages2 = this;
		SharedPreferences varFinalPrefs = getSharedPreferences(VAR_FINAL, Context.MODE_PRIVATE);
		SharedPreferences passwordPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences fakePinPrefs = getSharedPreferences(FAKE_PIN, Context.MODE_PRIVATE);

		fakepass = fakePinPrefs.getString("fakepassword", "");
		pass = passwordPrefs.getString("password", "");
		varfinal = varFinalPrefs.getString("password", "");

		SharedPreferences checkPrefs = getSharedPreferences(CHECK, Context.MODE_PRIVATE);

		varfinal2 = checkPrefs.getString("Checking", "");

		// Ad settings come from a separate private preference file; the two admob values may list
		// several unit ids separated by commas.
		sharedPref = getSharedPreferences("videotoimageconverter", Context.MODE_PRIVATE);
		str_IAdmob = sharedPref.getString("interstitial_admob", "");
		str_BAdmob = sharedPref.getString("banner_admob", "");
		str_BimgUrl = sharedPref.getString("banner_img_url", "");
		str_BlinkUrl = sharedPref.getString("banner_link_url", "");
		str_BlinkType = sharedPref.getString("banner_link_type", "");

		// loadBanner reads the str_B fields, so it must run after they are loaded above.
		loadBanner();

        /* - interstitial ads - */
		String iAdmob_code = "";
		// Picks one interstitial unit at random: for "a, b ,c" the split and trim give [a, b, c],
		// the shuffle reorders them and the first entry is used.
		String[] iAdmob_spl = str_IAdmob.split(",");
		List<String> iAdmob_arr = new ArrayList<String>();
		for (int i=0; i<iAdmob_spl.length; i++) iAdmob_arr.add(iAdmob_spl[i].trim());
		Collections.shuffle(iAdmob_arr);
		if (iAdmob_arr.size() > 0) iAdmob_code = iAdmob_arr.get(0);

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(iAdmob_code);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("").build();
		mInterstitialAd.loadAd(adRequest);

		album_wise_gridview = findViewById(R.id.album_wise_images_gridview);

		toolbar = findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		toolbar.setTitle(R.string.selectimagetoedit);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		album_wise_gridview.setOnItemClickListener(this);
		// Precondition: the starting intent must carry extras holding a BucketName string; it
		// becomes the bucket filter of the query in LoadData.
		bucketName = getIntent().getExtras().getString("BucketName");

		imageList = new ArrayList<Image>();
		// Runs the query on a background thread; the grid has no adapter until onPostExecute sets
		// one.
		new LoadData().execute();
	}
    /* - banner - */

    public void onResume() {
        super.onResume();
        // bannerAdmob exists only when loadBannerAdmob ran, so these null checks cover the
        // image-banner and hidden-banner cases.
        if (bannerAdmob != null) bannerAdmob.resume();
    }

    public void onPause() {
        super.onPause();
        if (bannerAdmob != null) bannerAdmob.pause();
    }

    public void onDestroy() {
        super.onDestroy();
        if (bannerAdmob != null) {
            bannerAdmob.destroy();
            bannerAdmob = null;
        }
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any OK result is handled the same way; the only activity started for a result here is
		// the editor, with request code 1. The two static references point at earlier album
		// screens and are finished if set, so once the new AlbumWiseImages starts and this screen
		// finishes, the old screens do not remain behind it.
		if (resultCode == RESULT_OK)
		{
			if (AlbumWiseImages.awi != null)
			{
				AlbumWiseImages.awi.finish();
			}

			if (ImageAlbumList.imageAlbumList != null)
			{
				ImageAlbumList.imageAlbumList.finish();
			}
			final Uri resultUri = data.getData();

			Toast.makeText(AlbumWiseImages2.this, getResources().getString(R.string.destinationss) + resultUri, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(AlbumWiseImages2.this, AlbumWiseImages.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Stored as the cell's tag so getView avoids repeated findViewById calls on recycled cells; id
	 * records the position bound last.
	 */
	class ViewHolder
	{
		ImageView imageview;
		int id;
	}

	/**
	 * Adapts the list passed to the constructor; item ids are simply positions.
	 */
	public class ImageListAdapter extends BaseAdapter
	{
		ImageView cb;
		private final Context context;
		private final ArrayList<Image> imageList;

		public ImageListAdapter(Context context, ArrayList<Image> imageList)
		{
			this.context = context;
			this.imageList = imageList;
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			// Inflates a cell only when the grid offers no view to recycle; otherwise the holder
			// stored as the tag is reused.
			if (convertView==null)
			{
				holder= new ViewHolder();
				convertView= ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.album_wise_single_grid, null);
				holder.imageview = convertView.findViewById(R.id.imageView);
				convertView.setTag(holder);
			}
			else
				holder=(ViewHolder)convertView.getTag();


			// The view id and the click listener are reset on every bind, because a recycled cell
			// may last have shown another position and the listener must capture the current one.
			holder.imageview.setId(position);
			holder.imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cb = (ImageView) v;

					int id2 = cb.getId();

					// Derives a timestamped name under FrameCaptured on external storage: for
					// /x/pic.jpg it takes pic, appends the time formatted with this pattern and
					// then .jpg. A file name without a dot makes substring(0, -1) throw.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
					String timeStamp = dateFormat.format(new Date());

					File ff = new File(imageList.get(position).getMoviePath());

					String path = Environment.getExternalStorageDirectory().getAbsolutePath();
					String sample = "/FrameCaptured/";
					String newpath = path + sample;
					File newdir = new File(newpath);
					String imagePath = imageList.get(position).getMoviePath();
					int slashInPath = imagePath.lastIndexOf("/");
					String nameWithExtension = imagePath.substring(slashInPath + 1);
					int dotInName = nameWithExtension.lastIndexOf('.');
					String filename = nameWithExtension.substring(0, dotInName);
					String fullPath = imageList.get(position).getMoviePath();
					int dotInPath = fullPath.lastIndexOf(".");
					String extn = fullPath.substring(dotInPath +1);
					outputFile = new File(newdir + "/" + filename + timeStamp +"." +extn);

					// The editor receives the original file as a file Uri and writes into the
					// FrameCaptured directory; request code 1 routes its reply to
					// onActivityResult.
					Uri imageUri = Uri.fromFile(new File(imageList.get(position).getMoviePath()));

					Intent ixmeNiaIntent = new Intent(AlbumWiseImages2.this, IxmeNiaActivity.class);
					ixmeNiaIntent.setData(imageUri);

					ixmeNiaIntent.putExtra("ds_photo_editor_api_key", "YOUR_DS_PHOTO_EDITOR_API_KEY");
					ixmeNiaIntent.putExtra("ds_photo_editor_output_directory", "FrameCaptured");
					startActivityForResult(ixmeNiaIntent, 1);
				}
			});


			Image image = (Image) getItem(position);
			// Glide loads the file asynchronously, center-crops it to the cell and shows the
			// placeholder drawable until it arrives; rows with a null path are not loaded.
			if (image.getMoviePath() != null)
			{
				Uri imageUri = Uri.fromFile(new File(image.getMoviePath()));

				Glide
						.with(AlbumWiseImages2.this)
						.load(imageUri)
						.centerCrop()
						.placeholder(getResources().getDrawable(R.drawable.ic_placeholder))
						.into(holder.imageview);
			}
			holder.id = position;
			return convertView;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Only records the path; opening the editor is done by each image view's own click
		// listener in getView.
		path = imageList.get(position).getMoviePath();

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	public class LoadData extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread after doInBackground: dismisses the dialog shown in
			// onPreExecute and binds a new adapter over the filled imageList. Exceptions are
			// printed, not rethrown.
			try {

				mDialog.dismiss();
				imageListAdapter = new ImageListAdapter(AlbumWiseImages2.this, imageList);

				album_wise_gridview.setAdapter(imageListAdapter);
				album_wise_gridview.invalidateViews();

			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {


				// Selects images whose bucket display name equals bucketName, newest DATE_TAKEN
				// first.
				final String whereClause = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
				final String[] whereArgs = {bucketName};


				File images = new File(bucketName);
				Uri uri = Uri.parse(images.getAbsolutePath());

				// A fresh list replaces the one created in onCreate; the adapter is built only
				// afterwards, in onPostExecute, so it sees this list.
				imageList = new ArrayList<Image>();

				Context con = AlbumWiseImages2.this;
				String[] mediaColumns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA};
				String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
				Cursor mediaCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaColumns, whereClause, whereArgs, orderBy);

				if(mediaCursor != null)
				{
					// When the query returns null, count keeps its previous value.
					count = mediaCursor.getCount();
				}

				// One selection flag per returned row.
				thumbnailsselection = new boolean[count];

				// An empty result skips the loop, leaves imageList empty, and the grid then shows
				// no cells.
				if (mediaCursor != null && mediaCursor.moveToFirst())
				{

					do {
						int id = mediaCursor.getInt(mediaCursor
								.getColumnIndex(MediaStore.Images.Media._ID));
						// Image builds itself from the cursor's current row.
						Image image = new Image(mediaCursor,con);

						Log.d(LOG_TAG, image.toString());

						imageList.add(image);
					} while (mediaCursor.moveToNext());
				}
				if (mediaCursor != null) {
					mediaCursor.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return  null;
		}

		@Override
		protected void onPreExecute() {
			try {

				// Not cancelable, so the user waits until onPostExecute dismisses it.
				mDialog = new ProgressDialog(AlbumWiseImages2.this);
				mDialog.setMessage(getResources().getString(R.string.loading));
				mDialog.setCancelable(false);

				mDialog.show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
    /* - banner view - */
    private void loadBanner() {
        // Chooses one of three banner forms: hidden when there is neither an image URL nor an
        // AdMob code, AdMob when only a code is set, otherwise the downloaded image with a click
        // target.
        bannerLayout = findViewById(R.id.adView);

        bannerLayout.setBackgroundColor(Color.WHITE);
        // Padding is given in pixels, 24 above and below.
        bannerLayout.setPadding(0, 24, 0, 24);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (str_BimgUrl.equals("")) {
            if (str_BAdmob.equals("")) {
                bannerLayout.setVisibility(View.INVISIBLE);
            } else {
                loadBannerAdmob();
            }
        } else {
            bannerImageView = new ImageView(this);

            // The download runs on its own thread because network access on the main thread is
            // disallowed; it sets the bitmap on the image view, which is added at once.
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

                        // Treats the pixel size as dp and scales it by display density: a
                        // 320-pixel-wide image on a density-2.0 screen becomes 640 pixels wide.
                        int widthA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerBitmap.getWidth(), getResources().getDisplayMetrics());
                        int heightA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerBitmap.getHeight(), getResources().getDisplayMetrics());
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
            bannerLayout.addView(bannerImageView);

            PackageManager packageManager = this.getPackageManager();
            Intent launchIntent = null;
            // getLaunchIntentForPackage returns null when the named package is not installed,
            // which sends clicks to the generic branch below.
            if (!str_BlinkType.equals("")) launchIntent = packageManager.getLaunchIntentForPackage(str_BlinkType);

            try {
                // One ACTION_VIEW intent is shared by whichever listener is set; each click
                // overwrites its data before starting it.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                if (str_BlinkType == null || str_BlinkType.equals("") || str_BlinkType.equals("default") || launchIntent == null) {
                    bannerImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            intent.setData(Uri.parse(str_BlinkUrl));
							// FLAG_ACTIVITY_NEW_TASK is required because the intent is started
							// from the application context rather than from an activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);
                        }
                    });
                } else {
                    String smartlinkPackage = "";
                    // Only these four installed package names get a dedicated listener; any other
                    // installed package leaves the banner image without a click action.
                    switch (str_BlinkType) {
                        case "com.nhn.android.search" :
                            smartlinkPackage = "com.nhn.android.search";
                            break;
                        case "net.daum.android.daum" :
                            smartlinkPackage = "net.daum.android.daum";
                            break;
                        case "com.sec.android.app.sbrowser" :
                            smartlinkPackage = "com.sec.android.app.sbrowser";
                            break;
                        case "com.android.chrome" :
                            smartlinkPackage = "com.android.chrome";
                            break;
                    }
                    if (smartlinkPackage.equals("com.nhn.android.search")) {
                        // The target URL is URL-encoded in UTF-8 and embedded as a query parameter
                        // of that app's own scheme instead of being opened directly.
                        final String naverUrl = "naversearchapp://inappbrowser?url=" + URLEncoder.encode(str_BlinkUrl, "UTF-8") + "&target=new&version=6";
                        bannerImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(naverUrl));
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
                                // setPackage limits resolution to that one app, so the link opens
                                // there rather than in a chooser or default browser.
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
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same random pick as the interstitial: the comma-separated codes are trimmed, shuffled and
     * the first one is used.
     */
    private void loadBannerAdmob() {
        String admob_code = "";
        String[] admob_spl = str_BAdmob.split(",");
        List<String> admob_arr = new ArrayList<String>();
        for (int i=0; i<admob_spl.length; i++) admob_arr.add(admob_spl[i].trim());
        Collections.shuffle(admob_arr);
        if (admob_arr.size() > 0) admob_code = admob_arr.get(0);

        bannerAdmob = new AdView(this);
        // SMART_BANNER sizes the ad to the width of the screen.
        bannerAdmob.setAdSize(AdSize.SMART_BANNER);
        bannerAdmob.setAdUnitId(admob_code);
        bannerAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The view is added after the first successful load (a refresh reloads it in
                // place); a failed request hides the layout instead.
                if (bannerAdmob.getParent() == null) bannerLayout.addView(bannerAdmob);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                bannerLayout.setVisibility(View.INVISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("").build();
        bannerAdmob.loadAd(adRequest);
    }
}
