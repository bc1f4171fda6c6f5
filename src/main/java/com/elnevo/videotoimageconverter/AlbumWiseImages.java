/*
 * Shows the images of one MediaStore folder in a grid, opens a detail screen for a tapped image,
 * and shows a banner at the bottom. onCreate reads four banner settings from shared preferences
 * and builds the banner. It then runs LoadData once read-storage permission is held or has just
 * been granted. LoadData shows a blocking progress dialog, queries MediaStore on a worker thread
 * into the static imageList, then dismisses the dialog and binds an ImageListAdapter to the grid.
 * A RESULT_OK reply from DisplayImages2 names a position, which is removed from the list before
 * the grid redraws.
 */
package com.elnevo.videotoimageconverter;

import android.Manifest;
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
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumWiseImages extends AppCompatActivity implements AdapterView.OnItemClickListener {
	private Toolbar toolbar;
	
	ArrayList<Integer> selectedFile = new ArrayList<Integer>();

	public static Activity awi;
	private static final String LOG_TAG = "MoviePlayer";
	static String path = null;
	GridView album_wise_gridview;
	ImageListAdapter imageListAdapter;
	/**
	 * Shared by every instance. doInBackground replaces it with a new list on each run, and the
	 * adapter built in onPostExecute keeps that same object, so a removal in onActivityResult
	 * shows up in the grid.
	 */
	static ArrayList<Image> imageList;
	/**
	 * Folder display name used both as the MediaStore filter and as the "pathoffolder" extra for
	 * DisplayImages2.
	 */
	String bucketName = "FrameCaptured";
	ProgressDialog mDialog;

	SharedPreferences sharedPref;
	int removedPosition,pos;
	Button hide;

	/**
	 * Request code that onRequestPermissionsResult matches to tell this request apart.
	 */
	private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_wise_images);
		// A static reference to this activity is kept so other code can reach it; onDestroy
		// clears it once this activity is finished.
		awi = this;
		// An empty default means a setting is unset, and loadBanner picks its branch from which of
		// these strings are empty.
		sharedPref = getSharedPreferences("videotoimageconverter", Context.MODE_PRIVATE);
		str_BAdmob = sharedPref.getString("banner_admob","");
		str_BimgUrl = sharedPref.getString("banner_img_url","");
		str_BlinkUrl = sharedPref.getString("banner_link_url","");
		str_BlinkType = sharedPref.getString("banner_link_type","");
		// The banner is built before the permission check, so it appears whether or not images can
		// be read.
		loadBanner();

		Intent intentExtras = getIntent();
		Bundle bundle = intentExtras.getExtras();
		
		
		mDialog = null;

		album_wise_gridview = findViewById(R.id.album_wise_images_gridview);
		album_wise_gridview.setOnItemClickListener(this);
		toolbar = findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		toolbar.setTitle(R.string.image_gallery);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		

		// Gives the list a non-null value until LoadData assigns the one it fills.
		imageList = new ArrayList<Image>();

	
		// Before API 23, permissions are granted at install time, so the query can start at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				// Permission is not granted
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				}

				// The answer arrives asynchronously in onRequestPermissionsResult, which either
				// starts LoadData or closes the screen.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
			} else {

				new LoadData().execute();
			}
		} else {
			new LoadData().execute();
		}
		registerForContextMenu(album_wise_gridview);
	}

	private AdView bannerAdmob = null;
	private ImageView bannerImageView = null;
	@Override
	public void onResume()
	{
		super.onResume();
		// bannerAdmob exists only after loadBannerAdmob has run, so the image-banner and no-banner
		// cases skip these calls.
		if (bannerAdmob != null) {
			bannerAdmob.resume();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (bannerAdmob != null) {
			bannerAdmob.pause();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (awi == this && isFinishing()) {
			awi = null;
		}
		if (bannerAdmob != null) {
			bannerAdmob.destroy();
			// Clearing the field makes any later lifecycle call skip the destroyed view.
			bannerAdmob = null;
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {

			// An empty grantResults array comes from an interrupted request and, like a denial,
			// ends the activity.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				new LoadData().execute();
			} else {

				finish();
			}
			return;
		}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Nothing is added to the menu, so the up button is the usual way into
		// onOptionsItemSelected.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = true;
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate behaves like the back button.
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.action_settings:
			b = true;
			break;

		case R.id.action_user:

			break;

		default:
			b = super.onOptionsItemSelected(item);
		}

		return b;
	}
	
	/**
	 * Maps list positions straight to grid cells; each item id is its position.
	 */
	public class ImageListAdapter extends BaseAdapter{
		private final Context context;
		/**
		 * Holds the list passed in, which is the activity's static list at construction time.
		 */
		private final ArrayList<Image> imageList;
		ImageView cb;

		public ImageListAdapter(Context context,
				ArrayList<Image> images) {
			this.context = context;
			this.imageList = images;
		}

		public int getCount() {
			return imageList.size();
		}


		public Object getItem(int position) {
			return imageList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A view is inflated only when the grid has none to recycle, and its ImageView is
			// cached in a tag so rebinding skips findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.album_wise_single_grid, null);
				holder.imageview = convertView.findViewById(R.id.imageView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The id is reset on every bind, so a recycled view always carries its current
			// position.
			holder.imageview.setId(position);
			

			Image image = (Image) getItem(position);

			if (image.getMoviePath() != null) {
				Uri  imageUri = Uri.fromFile(new File(image.getMoviePath()));

				// Glide is tied to the activity so loads stop with it; the placeholder shows until
				// the file is decoded, and centerCrop fills the cell.
				Glide.with(AlbumWiseImages.this)
						.load(imageUri )
						.centerCrop()
						.placeholder(getResources().getDrawable(R.drawable.ic_placeholder))
						.into(holder.imageview);

				
			}

			return (convertView);
		}
	}

	class ViewHolder {
		ImageView imageview,imageview2;
		int id;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Only the grid position and the folder name are passed. Request code 200 is used for
		// startActivityForResult.
		Intent i = new Intent(AlbumWiseImages.this, DisplayImages2.class);
		Bundle bundle = new Bundle();
		bundle.putInt("pos", position);
		bundle.putString("pathoffolder", bucketName);
		i.putExtras(bundle);
		startActivityForResult(i, 200);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			// data must be non-null and "result" must hold a number, or this line throws; for
			// example "3" removes the fourth image.
			removedPosition = Integer.parseInt(data.getStringExtra("result"));

			imageList.remove(removedPosition);
			// Later cells shift up one position once the grid redraws.
			imageListAdapter.notifyDataSetChanged();
	
		}
	}
	

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
	 * so the query never blocks the screen.
	 */
	public class LoadData extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {

			try {
				// Any exception here skips the adapter binding and is only printed.
				mDialog.dismiss();

				// A fresh adapter wraps the list that doInBackground has just built.
				imageListAdapter = new ImageListAdapter(AlbumWiseImages.this, imageList);

				album_wise_gridview.setAdapter(imageListAdapter);
				album_wise_gridview.invalidateViews();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}


		@Override
		protected String doInBackground(String... params) {
			
			try {

			    // Only images whose MediaStore bucket (folder) display name equals bucketName are
			    // listed. The same name is passed to DisplayImages2 so both screens look at the
			    // same folder.
			    String searchParams = "bucket_display_name = \""+bucketName+"\"";
			    final File files = new File("saved_images");
				Uri uris = Uri.parse(files.getAbsolutePath());
				 
				// The new list is assigned off the UI thread. The grid keeps its old adapter until
				// onPostExecute replaces it.
				imageList = new ArrayList<Image>();


				final String[] mediaColumns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA };

				// Newest first by DATE_TAKEN, so position 0 is the latest image and positions sent
				// to DisplayImages2 follow this order.
				Cursor mediaCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaColumns, searchParams, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

				Context con = AlbumWiseImages.this;

				// A null or empty cursor leaves imageList empty, and the grid shows nothing.
				if (mediaCursor != null && mediaCursor.moveToFirst()) {

					do {
						
						Image image = new Image(mediaCursor,con);

						Log.d(LOG_TAG, image.toString());
						imageList.add(image);

					} while (mediaCursor.moveToNext());
				}
				if (mediaCursor != null) {
					mediaCursor.close();
				}
			} catch (Exception e) {
				// A query failure is only logged, and the grid is bound to whatever the list holds
				// by then.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {

			try {

				mDialog = new ProgressDialog(AlbumWiseImages.this);
				mDialog.setMessage(getResources().getString(R.string.loading));
				// Not cancelable, so the dialog stays until onPostExecute dismisses it.
				mDialog.setCancelable(false);
				mDialog.show();

			} catch (Exception e) {
				e.printStackTrace();
			}}

	}
	/**
	 * Filled from shared preferences in onCreate; an empty string means unset.
	 */
	private String str_BAdmob = "", str_BimgUrl = "", str_BlinkUrl = "", str_BlinkType = "";
	private Bitmap bannerBitmap;
	private LinearLayout bannerLayout;
	/**
	 * A non-empty image URL wins: the downloaded image becomes the banner. Otherwise an empty
	 * ad-unit list hides the container, and a non-empty one loads an AdView.
	 */
	private void loadBanner()
	{
		bannerLayout = findViewById(R.id.adView);
		bannerLayout.setBackgroundColor(Color.WHITE);
		// setPadding takes raw pixels, so this is 24 px above and below at any density.
		bannerLayout.setPadding(0, 24, 0, 24);

		RelativeLayout.LayoutParams adParams =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		if (!str_BimgUrl.equals("")) {
			bannerImageView = new ImageView(this);
			// The download runs on its own thread because Android forbids network access on the
			// main thread.
			Thread mThread = new Thread() {
				@Override
				public void run() {
					try {
						URL url = new URL(str_BimgUrl);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setDoInput(true);
						conn.connect();
						InputStream is = conn.getInputStream();
						bannerBitmap = BitmapFactory.decodeStream(is);
						is.close();
						conn.disconnect();
						// decodeStream returns null for content that is not an image: no banner then.
						if (bannerBitmap == null) return;

						// The bitmap's pixel size is treated as dp; a 320x50 image on a density of
						// 2.0 becomes 640x100 px.
						final int widthA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerBitmap.getWidth(), getResources().getDisplayMetrics());
						final int heightA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerBitmap.getHeight(), getResources().getDisplayMetrics());

						bannerBitmap = Bitmap.createScaledBitmap(bannerBitmap, widthA, heightA, true);
						// Views may only be changed on the UI thread, so the bitmap is handed over
						// through runOnUiThread.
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
			// The view is shown at once; the download thread sets its image when it arrives. If
			// the download fails, the view gets no image.
			bannerLayout.addView(bannerImageView);

			PackageManager packageManager = getPackageManager();
			Intent launchIntent = null;
			if (!str_BlinkType.equals("")) {
				// getLaunchIntentForPackage returns null when that package is not installed, which
				// sends the click handling to the generic branch below.
				launchIntent = packageManager.getLaunchIntentForPackage(str_BlinkType);
			}
			try {
				String smartlinkPackage = "";
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				// The app-specific path is taken only when the link type names an installed
				// package and is not "default"; each of the four known packages gets its own way
				// to open the link.
				if(str_BlinkType != null && !str_BlinkType.equals("") &&
						!str_BlinkType.equals("default") && launchIntent != null) {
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

					if (smartlinkPackage.equals("com.nhn.android.search")) {
						String naverUrl = "naversearchapp://inappbrowser?url=" +
								URLEncoder.encode(str_BlinkUrl, "UTF-8") +
								"&target=new&version=6";
						bannerImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								intent.setData(Uri.parse(naverUrl));
								// FLAG_ACTIVITY_NEW_TASK is required because the activity is
								// started from the application context, not from an activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getApplicationContext().startActivity(intent);
							}
						});
					} else if (smartlinkPackage.equals("net.daum.android.daum")) {
						bannerImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								intent.setData(Uri.parse(str_BlinkUrl));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// setPackage limits the intent to that app, so no chooser is
								// offered.
								intent.setPackage("net.daum.android.daum");
								getApplicationContext().startActivity(intent);
							}
						});
					} else if (smartlinkPackage.equals("com.sec.android.app.sbrowser")) {
						bannerImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								intent.setData(Uri.parse(str_BlinkUrl));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setPackage("com.sec.android.app.sbrowser");
								getApplicationContext().startActivity(intent);
							}
						});
					} else if (smartlinkPackage.equals("com.android.chrome")) {
						bannerImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								intent.setData(Uri.parse(str_BlinkUrl));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setPackage("com.android.chrome");
								getApplicationContext().startActivity(intent);
							}
						});
					}
				} else {
					// With no package set, the system picks the default handler for ACTION_VIEW on
					// the link.
					bannerImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							intent.setData(Uri.parse(str_BlinkUrl));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getApplicationContext().startActivity(intent);
						}
					});
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		} else if (str_BAdmob.equals("")) {
			// INVISIBLE keeps the container's space in the layout, unlike GONE.
			bannerLayout.setVisibility(View.INVISIBLE);
		} else {
			loadBannerAdmob();
		}
	}

	private void loadBannerAdmob()
	{
		String admob_code = "";
		// "a, b" splits and trims to ["a", "b"], and the shuffle picks one unit id at random each
		// time the screen is created. A value made only of commas splits to nothing and leaves the
		// id empty.
		String[] admob_spl = str_BAdmob.split(",");
		List<String> admob_arr = new ArrayList<String>();
		for (int i = 0; i < admob_spl.length; i++) {
			admob_arr.add(admob_spl[i].trim());
		}
		Collections.shuffle(admob_arr);
		if (admob_arr.size() > 0) {
			admob_code = admob_arr.get(0);
		}
		bannerAdmob = new AdView(this);
		// SMART_BANNER sizes the ad to the screen width.
		bannerAdmob.setAdSize(AdSize.SMART_BANNER);
		bannerAdmob.setAdUnitId(admob_code);
		bannerAdmob.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded()
			{
				// The AdView is added to the layout once an ad has loaded (a refresh loads again
				// into the view already there), so a failed load leaves nothing but the hidden container.
				if (bannerAdmob.getParent() == null) bannerLayout.addView(bannerAdmob);
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Only the container is hidden; the AdView was never added.
				bannerLayout.setVisibility(View.INVISIBLE);
			}
		});
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("").build();
		// Loading is asynchronous; the listener above handles the outcome.
		bannerAdmob.loadAd(adRequest);
	}

}
