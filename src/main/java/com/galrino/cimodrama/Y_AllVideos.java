/*
 * Fetches the video list for one category and shows it in a searchable list, where tapping an
 * entry opens the detail screen Y_VideoPlay. onCreate reads the launching intent's extras and sets
 * up the ad banner, the chat button, the toolbar and the item click handler. It then builds apiUrl
 * from siteLink and catId and starts VideoListTask. The task fetches the response off the main
 * thread, parses it into videoItems and calls showVideos to bind the adapter. Search from the
 * options menu filters that adapter, so it has no effect until the first load has finished.
 */
package com.galrino.cimodrama;

import app.util.AdManager;
import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;
import app.adapters.ThumbnailSearchAdapter;
import models.CategoryItem;
import prefs.PrefsHelper;
import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Y_AllVideos extends AppCompatActivity {
	AlertHelper alertHelper;
	ListView listView;
	ProgressBar progressBar;
	String apiUrl;
	int catId;
	String contentType;
	String serverMethod;
	String decode;
	String siteLink;
	String baseUrl;
	ImageView noNetImage;
	ThumbnailSearchAdapter adapter;
	List<CategoryItem> videoItems;
	private CategoryItem selectedVideo ;
	/**
	 * These parallel lists and the arrays below are filled in onPostExecute, one entry per item of
	 * videoItems, in the same order.
	 */
	ArrayList<String> ids,titles,thumbnails, links,typeList;
	/**
	 * The arrays start with length zero because the lists are empty at that point, so each later
	 * toArray call returns a new array sized to the list.
	 */
	String[] idArray, titleArray, linkArray,thumbnailArray, types;

	Toolbar toolbar;
	private Menu optionsMenu;

	AdManager adLoader;
	 int charIndex;





	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allvideos);
		alertHelper = new AlertHelper();

		PrefsHelper.getPrefs(Y_AllVideos.this);


		noNetImage = (ImageView) findViewById(R.id.img_no_net);
		noNetImage.setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.lsv_allphotos);
		listView.setFastScrollAlwaysVisible(true);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		// The banner setup is wrapped so that any exception from ad loading leaves the rest of the
		// screen to build normally.
		try {
			adLoader = new AdManager();
			RelativeLayout myLayout = (RelativeLayout) findViewById(R.id.admob_layout);
			adLoader.loadBanner(this, myLayout);

		} catch (Exception e) {
		}

		videoItems = new ArrayList<>();

		// Read from a static field of Main0Activity and handed to ThumbnailSearchAdapter in
		// showVideos.
		baseUrl = Main0Activity.baseUrl;

		ids = new ArrayList<>();
		links = new ArrayList<>();
		titles = new ArrayList<>();
		thumbnails = new ArrayList<>();
		typeList = new ArrayList<>();

		idArray = new String[ids.size()];
		titleArray = new String[titles.size()];
		linkArray = new String[links.size()];
		thumbnailArray = new String[thumbnails.size()];
		types = new String[typeList.size()];

		Intent intent = getIntent();
		@SuppressWarnings("unused")
		int clickedImage = intent.getIntExtra("POSITION", 0);
		serverMethod = intent.getStringExtra("serverMethod");
		decode = intent.getStringExtra("decode");
		String imgs = intent.getStringExtra("video_thumbnail");

		String vidimgId = intent.getStringExtra("vid_img_url");

		String CONSTANT_LINK = intent.getStringExtra("CONSTANT_LINK");
		// Shared static flag, also set to 1 by Y_VideoPlay.
		AppConfig.configMode = 1;

		siteLink = intent.getStringExtra("CONSTANT_LINK");
		catId = intent.getIntExtra("Catid", 0);
		contentType = intent.getStringExtra("type");
		charIndex = intent.getIntExtra("num_int", 0);

		// The guard keeps substring(charIndex, charIndex + 1) within bounds: for "abc", charIndex
		// 1 gives "b", while charIndex 3 skips the block.
		if (contentType.length() > charIndex)
		{
			String indexChar = contentType.substring(charIndex, charIndex + 1);
		}

		// Any exception in this block, such as a missing font asset or a null key reaching
		// key.equals, is swallowed and leaves the button as the layout defines it.
		try {
			final String key = intent.getStringExtra("ingo_key");
			final Button sendBtn = (Button) findViewById(R.id.send_ingo);
			Typeface typeface = Typeface.createFromAsset(getAssets(), "notosans.ttf");
			sendBtn.setTypeface(typeface);

			// Pulses the button by fading it from full opacity to 0.6 over 700 ms and back again,
			// repeating without end.
			Animation animation = new AlphaAnimation(1, 0.6f);
			animation.setDuration(700);
			animation.setInterpolator(new LinearInterpolator());
			animation.setRepeatCount(Animation.INFINITE);
			animation.setRepeatMode(Animation.REVERSE);
			sendBtn.startAnimation(animation);

			// The button is hidden when chat is switched off in AppConfig or when the key is
			// exactly "no".
			if (!AppConfig.chatEnabled || key.equals("no"))
			{
				sendBtn.setVisibility(View.GONE);
			}
			else {
				String insert;
				// The label uses the text before the first '#': "Drama#x" gives "Drama", and a key
				// without '#' falls back to the app name.
				if (key.contains("#")) {
					insert = key.substring(0, key.indexOf("#"));
				} else {
					insert = AppConfig.appName;
				}
				sendBtn.setText("\u062f\u0631\u062f\u0634\u0629 - \u0634\u0627\u062a \u062d\u0648\u0644 " + insert);

				sendBtn.setVisibility(View.VISIBLE);
				sendBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The whole key, including any part after '#', is passed to
						// openAppInStore.
						AppLauncher.openAppInStore(Y_AllVideos.this, key);
					}
				});
			}


		} catch (Exception e) {
		}





		// Set up the Toolbar
		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(AppConfig.appName);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {


				// The item is looked up by the clicked position in videoItems, and its id travels
				// to Y_VideoPlay in the "vid_img_url" extra.
				selectedVideo = videoItems.get(position);

				String vid_id = selectedVideo.getVideoId();
				String vid_thumb= selectedVideo.getImageUrl();
				String vid_title = selectedVideo.getTitle();

				// The "cat" extra always carries the app name, not a category title.
				String catname = AppConfig.appName;
				Intent i = new Intent(Y_AllVideos.this, Y_VideoPlay.class);

				i.putExtra("eps", vid_title);
				i.putExtra("cat", catname);
				i.putExtra("serverMethod", serverMethod);
				i.putExtra("decode", decode);
				i.putExtra("video_thumbnail", vid_thumb);
				i.putExtra("vid_img_url", vid_id);


				startActivity(i);

			}
		});
		// For a siteLink of S and catId 7, this yields S/api2.php?cat_id=7.
		apiUrl = siteLink + "/api2.php?cat_id="+catId;

		Y_AllVideos.VideoListTask task = new Y_AllVideos.VideoListTask();
		task.execute(apiUrl);

	}

	/**
	 * Called after parsing; it creates a new adapter over videoItems each time and hides the
	 * no-network image.
	 */
	public void showVideos()
	{
		adapter = new ThumbnailSearchAdapter(Y_AllVideos.this, R.layout.allvideos_lsv_item, baseUrl, videoItems);
		listView.setAdapter(adapter);
		noNetImage.setVisibility(View.GONE);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search, menu);
		optionsMenu = menu;
		SearchView searchView = (SearchView) menu.findItem(R.id.search)
				.getActionView();
		final MenuItem searchItem = menu.findItem(R.id.search);
		// When the search field loses focus, the action view collapses and the query is cleared.
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean queryTextFocused) {
				if (!queryTextFocused) {
					searchItem.collapseActionView();
					// Clearing the query fires onQueryTextChange with an empty string, which
					// resets the adapter's filter.
					searchView.setQuery("", false);
				}
			}
		});

		// Configure the search info and add any event listeners...
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


			@Override
			public boolean onQueryTextChange(String query) {
				// Lowercased with the default locale before filtering, so the adapter receives
				// lowercase text; nothing happens while adapter is still null.
				String text = query.toLowerCase(Locale.getDefault());
				if(adapter !=null)
				{
					adapter.filter(text);
					return false;
				}
				return false;
			}



			@Override
			public boolean onQueryTextSubmit(String newText) {
				// Returning false lets the SearchView handle a submit its default way.
				return false;
			}
		});


		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow acts the same as the back button.
			case android.R.id.home:
				// Handle back button
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


	/**
	 * onPreExecute shows the spinner and hides the list, doInBackground downloads, and
	 * onPostExecute parses and binds on the UI thread.
	 */
	private class VideoListTask extends AsyncTask<String, Void, String> {


		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			// Up to three attempts, stopping at the first non-null, non-empty result; if all three
			// fail, null is returned.
			String result = AppLauncher.loadWithMirrorFallback(params[0]);

			if (result == null || result.length() == 0) {
				result = AppLauncher.loadWithMirrorFallback(params[0]);
			}

			if (result == null || result.length() == 0) {
				result = AppLauncher.loadWithMirrorFallback(params[0]);
			}

			return result;
		}



		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			progressBar.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);

			// A null or empty response skips parsing and shows the connection alert instead.
			if (response != null && response.length() != 0) {
				try {
					// The response must be an object with an "HDvideo" array whose entries hold
					// "vid_id" and "title". A missing key throws JSONException, which stops the
					// loop, but items added before it stay and are still shown.
					JSONObject objJsonObject = new JSONObject(response);
					JSONArray yd = objJsonObject.getJSONArray("HDvideo");
					for (int i = 0; i < yd.length(); i++) {
						JSONObject obj = yd.getJSONObject(i);
						String id = obj.getString("vid_id");
						String title = obj.getString("title");

						// يتحقق إذا كان هناك رابط صورة مصغّرة، وإلا يستخدم YouTube كبديل
						String thumbnail;
						if (obj.has("thamble")) {
							thumbnail = obj.getString("thamble");
						} else {
							// Without "thamble", the thumbnail is an image path on the ytimg host
							// built from the id, so id abc gives /vi/abc/hqdefault.jpg.
							thumbnail = "https://i.ytimg.com/vi/" + id + "/hqdefault.jpg";
						}


						CategoryItem item = new CategoryItem();
						item.setType(0);
						item.setTitle(title);
						item.setVideoId(id);
						item.setImageUrl(thumbnail);
						videoItems.add(item);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Copies each item's fields into the parallel lists and re-exports the arrays
				// after each add; selectedVideo ends up holding the last item.
				for(int i = 0; i < videoItems.size(); i++){
					selectedVideo = videoItems.get(i);



					ids.add(String.valueOf(selectedVideo.getId()));
					idArray = ids.toArray(idArray);

					titles.add(selectedVideo.getTitle());
					titleArray = titles.toArray(titleArray);
					links.add(selectedVideo.getVideoId());
					linkArray = links.toArray(linkArray);

					thumbnails.add(selectedVideo.getImageUrl());
					thumbnailArray = thumbnails.toArray(thumbnailArray);
					typeList.add(selectedVideo.getTypeName());
					types = typeList.toArray(types);


				}

				showVideos();
			}else {
				// Wrapped so that a failure while showing the alert does not crash the screen.
				try {
					alertHelper.showAlert(Y_AllVideos.this,"تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", false);
				} catch (Exception e) {
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}

	}





}
