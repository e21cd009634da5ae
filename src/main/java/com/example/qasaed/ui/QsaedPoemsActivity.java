package com.example.qasaed.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import b8.PoemClickListener;
import b8.PoemSearchFocusListener;

import c8.PoemParser;

import app.util.AlertHelper;
import com.example.util.Constant;
import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.example.util.NewManager;
import com.google.android.gms.ads.nativead.NativeAd;
import com.galrino.cimodrama.R;

import listing.ListEntry;

import y7.PoemsAdapter;

import z7.Poem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class QsaedPoemsActivity extends AppCompatActivity {

	/**
	 * إغلاق SearchView تلقائياً عند فقدان التركيز
	 */
	public static void collapseSearchOnFocusLost(MenuItem searchMenuItem, SearchView searchView, View v, boolean hasFocus) {
		if (!hasFocus) {
			searchMenuItem.collapseActionView();
			searchView.setQuery("", false);
		}
	}

	List poems = new ArrayList();
	ListView listView;
	PoemsAdapter adapter;
	ProgressBar progressBar;
	Toolbar toolbar;
	GoogleAdsHelper ads;
	String poetName;
	List visibleItems = new ArrayList();
	String poetLink;
	String serverResponse;
	AlertHelper dialogManager;
	String poemListMethod;
	String poemMethod;
	PoemLoadTask loadTask;

	List nativeAds = new ArrayList(); // List of NativeAd objects
	boolean loadingAds = false;
	boolean moreAdsAvailable = true;
	int adInterval = 6; // Insert a native ad every 6 items
	int adBatchSize = 2; // Load 2 ads at a time
	int maxNativeAds = 0; // Limit based on poem count (calculated in onCreate)
	// Scroll-based loading constants
	int nextAdTrigger = 15; // Load ads when position reaches this
	private static final int SCROLL_TRIGGER_BUFFER = 8; // Start loading this many items before trigger

	private void loadBannerAd() {
		try {
			ads = new GoogleAdsHelper();
			RelativeLayout adddLayout = (RelativeLayout) findViewById(R.id.admob_layout);
			ads.loadBanner(this, adddLayout);
		} catch (Exception e) {
			// Ignore any ad loading errors
		}
	}

	// ========== Native Ads - Delegate Methods ==========
	static void delegateLoadMoreNativeAds(QsaedPoemsActivity activity, int firstVisibleItem) {
		activity.loadMoreNativeAds(firstVisibleItem);
	}

	/**
	 * This returns the first index at or after startPosition where an ad touches no other ad on
	 * either side. It returns 0 for an empty list and size (append) when no slot fits. For
	 * example, with [P,P,A,P,P] and start 2, index 2 is followed by an ad and 3 follows one, so
	 * the result is 4.
	 */
	private int findNextValidAdPosition(int startPosition) {
		if (visibleItems == null || visibleItems.isEmpty()) {
			return 0;
		}

		int size = visibleItems.size();
		int minPos = Math.max(0, startPosition);

		for (int pos = minPos; pos < size; pos++) {
			boolean prevIsAd = pos > 0 && ((ListEntry) visibleItems.get(pos - 1)).isAd();
			boolean nextIsAd = pos < size && ((ListEntry) visibleItems.get(pos)).isAd();

			if (!prevIsAd && !nextIsAd) {
				return pos;
			}
		}

		return size; // If no valid position found, append to the end
	}

	// ========== Native Ads - Delegate Methods ==========
	static void delegateInsertNewAds(QsaedPoemsActivity activity, List nativeAdsList, int firstVisibleItem) {
		activity.insertNewAdsIntoVisibleList(nativeAdsList, firstVisibleItem);
	}

	private void insertNewAdsIntoVisibleList(List nativeAdsList, int firstVisibleItem) {
		if (visibleItems == null || nativeAdsList == null || nativeAdsList.isEmpty())
			return;

		// Insertion starts five rows past the given position, capped at the list end. For example,
		// position 10 in a list of 30 starts the search at 15.
		int baseStartPosition = Math.min(firstVisibleItem + 5, visibleItems.size());
		int pos = baseStartPosition;

		for (Object nativeAdObj : nativeAdsList) {
			pos = findNextValidAdPosition(pos);
			if (pos > visibleItems.size())
				pos = visibleItems.size();
			NativeAd nativeAd = (NativeAd) nativeAdObj;
			visibleItems.add(pos, ListEntry.ofAd(nativeAd));
			// Skipping adInterval + 1 rows spaces ads apart. With an interval of 6, an ad placed
			// at 15 makes the next search start at 22.
			pos += adInterval + 1; // Ensure next ad is also at least adInterval items away
		}

		// Safe notify
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void loadMoreNativeAds(int firstVisibleItem) {
		// The guards allow one batch in flight at a time and stop for good once a batch came back
		// empty. They also stay under maxNativeAds and wait until poems are loaded.
		if (loadingAds || !moreAdsAvailable || nativeAds.size() >= maxNativeAds || poems == null || poems.isEmpty())
			return;

		loadingAds = true;

		// Load only the remaining needed amount (respecting max limit)
		int remaining = maxNativeAds - nativeAds.size();
		// This never requests more than the cap allows. For example, with a cap of 5 and 4 already
		// loaded, it requests min(2, 1) = 1.
		int request = Math.min(adBatchSize, remaining);

		final int startPosition = firstVisibleItem; // Capture for use in callback
		GoogleAdsHelper nativeAdsLoader = ads;
		String adId = Constant.DINV;

		nativeAdsLoader.loadNativeAdsBatch(QsaedPoemsActivity.this, adId, request, new GoogleAdsHelper.NativeBatchListener() {
			@Override
			public void onLoaded(List newAds) {
				// Both callbacks clear loadingAds so a later scroll can ask again. Only an empty
				// result stops further requests; a failure leaves retries open.
				loadingAds = false;
				if (newAds == null || newAds.isEmpty()) {
					moreAdsAvailable = false;
					return;
				}
				nativeAds.addAll(newAds);
				delegateInsertNewAds(QsaedPoemsActivity.this, newAds, startPosition);
			}

			@Override
			public void onFailed() {
				loadingAds = false;
			}
		});
	}

	// ========== End Native Ads Methods ==========

	public void parseServerMethod(String serverResponse) {
		try {
			// The method block is found by a marker key: step back 20 characters from it (or to
			// the start when it is nearer), then take from the next "{" to the first "}". The
			// object must therefore contain no nested braces. If the marker is missing, substring
			// gets a negative index and throws, and the outer catch leaves poemListMethod and
			// poemMethod null.
			int keyIndex = serverResponse.indexOf("qsaedmethod");
			String poemsStringTrimmed = serverResponse
					.substring(keyIndex < 0 ? keyIndex : Math.max(0, keyIndex - 20));
			String poemsStringTrimmed2 = poemsStringTrimmed
					.substring(poemsStringTrimmed.indexOf("{"));

			String servers_string = poemsStringTrimmed2.substring(0, poemsStringTrimmed2.indexOf("}") + 1);
			JSONObject data;
			try {
				data = new JSONObject(servers_string);

				String qasedMethod = data.getString("MethodString");
				// MethodString carries two segments after fixed markers of 12 and 14 characters.
				// For example, "#methodPoem#A#methodQaseda#B" gives "A" for the poem list and "B"
				// for a single poem.
				String qasedsArrayTemp = qasedMethod.substring(qasedMethod
						.indexOf("#methodPoem#") + 12);
				poemListMethod = qasedsArrayTemp;
				poemListMethod = qasedsArrayTemp.substring(0,
						qasedsArrayTemp.indexOf("#methodQaseda#"));
				String qasedMethodTemp = qasedMethod.substring(qasedMethod
						.indexOf("#methodQaseda#") + 14);
				poemMethod = qasedMethodTemp;

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
		}
	}

	public void getServerMethod() {
		NewManager.loadServers(
				this,
				progressBar,
				new NewManager.ServersCallback() {
					@Override
					public void onSuccess(String serverResponse) {
						QsaedPoemsActivity.this.serverResponse = serverResponse;
						// Parsing must finish before the task starts, because doInBackground reads
						// poemListMethod.
						parseServerMethod(serverResponse);
						loadTask = new PoemLoadTask();
						loadTask.execute(poetLink);
					}
					@Override
					public void onError(String error) {
						NewManager.showInternetError(QsaedPoemsActivity.this);
					}
				},
				listView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qsaed_poems);
		// Initialize the UI components
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		listView = (ListView) findViewById(R.id.lsv_poems);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		dialogManager = new AlertHelper();
		Intent intent = getIntent();

		poetName = intent.getStringExtra("poet_name");
		poetLink = intent.getStringExtra("poet_link");

		// Fallbacks keep the title and the task's link argument from being null.
		if (poetName == null) {
			poetName = "الشاعر";
		}
		if (poetLink == null) {
			poetLink = "";
		}

		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		loadBannerAd();
		// Calculate max native ads based on poem count
		maxNativeAds = GoogleAdsHelper.getMaxNativeAdsByItemsCount(poems.size());
		adapter = new PoemsAdapter(this, poems,  visibleItems, poetName);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new PoemClickListener(this));

		// Add scroll listener to dynamically load more native ads
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount == 0)
					return;
				int lastVisibleItem = firstVisibleItem + visibleItemCount;
				// Load more ads when scrolling past the next trigger position
				if (lastVisibleItem >= nextAdTrigger - SCROLL_TRIGGER_BUFFER) {
					nextAdTrigger += 15; // Increase for next batch
					delegateLoadMoreNativeAds(QsaedPoemsActivity.this, lastVisibleItem);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Not needed for loading trigger
			}
		});

		getServerMethod();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search, menu);
		MenuItem searchItem = menu.findItem(R.id.search);
		SearchView searchView = (SearchView) searchItem.getActionView();
		// Set OnFocusChangeListener to auto-collapse on focus loss (using extracted utility)
		searchView.setOnQueryTextFocusChangeListener(new PoemSearchFocusListener(searchItem, searchView));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				return false;
			}
			@Override
			public boolean onQueryTextChange(String newText)
			{
				String text = newText.toLowerCase(Locale.getDefault());
				if (adapter!=null){adapter.filter(text);}
				return false;
			}
		});
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// إلغاء PoemLoadTask القديم
		if (loadTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so the task does not touch this
			// activity's views after destroy.
			loadTask.cancel(true);
		}
		// Destroy list native ads
		try {
			if (ads != null) {
				ads.destroyListNativeAds();
			}
			// Destroy native ads if any
			GoogleAdsHelper.NativeListAds.destroyAds(QsaedPoemsActivity.this.nativeAds);
		} catch (Exception e) {
			// Ignore ad destroy errors
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	private class PoemLoadTask extends AsyncTask<String, Void, List> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		protected List doInBackground(String... params) {
			String link = params[0];

			try {
				String jsonString = JsonUtils.getJSONString(link);
				List entries = PoemParser.parse(poemListMethod, jsonString);
				List filteredPoets = new ArrayList();
				// counter numbers only kept poems, starting at 1, so dropped blank titles leave no
				// gaps.
				int counter = 1;
				Iterator i = entries.iterator();
				while (i.hasNext()) {
					HashMap map = (HashMap) i.next();
					String title = (String) map.get("name");
					String poetLink = (String) map.get("link");
					if (title == null) {
						title = "";
					}
					if (poetLink == null) {
						poetLink = "";
					}
					String trimmedTitle = title.trim();
					// Titles that are blank after trimming are dropped, but the untrimmed title is
					// what gets stored.
					if (!trimmedTitle.isEmpty()) {
						filteredPoets.add(new Poem(counter++, title, poetLink));
					}
				}
				return filteredPoets;
			} catch (Exception e) {
				e.printStackTrace();
				return new ArrayList();
			}
		}
		protected void onPostExecute(List poemItems) {
			super.onPostExecute(poemItems);
			progressBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			poems.clear();
			if (poemItems != null) {
				poems.addAll(poemItems);
			}
			// visibleItems is rebuilt from poems with no ads, then the first ad batch is requested
			// from position 0.
			visibleItems.clear();
			visibleItems.addAll(GoogleAdsHelper.NativeListAds.wrapOnlyContent(poems));
			adapter.notifyDataSetChanged();
			maxNativeAds = GoogleAdsHelper.getMaxNativeAdsByItemsCount(poems.size());
			// Load first batch of native ads
			delegateLoadMoreNativeAds(QsaedPoemsActivity.this, 0);
			if (poems.isEmpty()) {
				Toast.makeText(QsaedPoemsActivity.this,
						"لم يتم العثور على قصائد", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static void openPoem(QsaedPoemsActivity activity, AdapterView<?> parent, View view, int position, long id) {
		// Check if header clicked
		if (position == 0) {
			return; // Do nothing when header clicked
		}
		// Adjust position to account for header
		int adjustedPosition = position - 1;
		ListEntry unified = (ListEntry) activity.visibleItems.get(adjustedPosition);
		if (unified.isAd())
			return;
		Poem poem = (Poem) unified.getContent();

		Intent i = new Intent(activity, PoemReadActivity.class);
		i.putExtra("poem_url", poem.getLink());
		i.putExtra("poem_method", activity.poemMethod);
		i.putExtra("poem_title", poem.getName());
		i.putExtra("poet_name", activity.poetName);
		activity.startActivity(i);
	}
}
