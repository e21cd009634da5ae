/*
 * Loads a grid of sport categories and opens the chosen one. onCreateView reads the dev link,
 * server method and decode key from the hosting activity's arguments. If the device is online, it
 * starts LinksLoadTask on an endpoint built from the static base URL; otherwise it shows a
 * connection alert and a tappable image that retries the same load. The task fetches JSON with up
 * to three attempts, fills items and parallel string lists, then calls populateGrid. Tapping a
 * cell either opens an external link in a browser or starts S_CategoryItem with the category's
 * details. The options menu adds a search box that filters the adapter.
 */
package app.videolist;

import app.util.AppConfig;
import app.util.AlertHelper;
import app.util.AppLauncher;
import app.adapters.SearchAdapter;
import models.CategoryItem;
import prefs.PrefsHelper;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrino.cimodrama.AllSport;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;
import com.galrino.cimodrama.S_CategoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportsListFragment extends Fragment {
	/**
	 * Shared by the click handler and the load loop; it holds whichever item was touched last.
	 */
	private CategoryItem selectedItem;
	GridView gridView;
	ImageView noNetImage;
	List<CategoryItem> items;
	SearchAdapter adapter;
	AlertHelper alertHelper;
	String serverMethod;
	/**
	 * These arrays start empty and are rebuilt from the matching lists after each load.
	 */
	String[] idArray;
	String[] titleArray;
	String[] logoArray;
	String[] linkArray;
	String[] keyIdArray;
	String[] infoArray;
	String[] extraInfoArray;
	ProgressBar progressBar;
	FirebaseAnalytics analytics;
	String baseUrl;
	String devLink;
	String decodeKey;
	ArrayList<String> ids;
	ArrayList<String> titles;
	ArrayList<String> logos;
	ArrayList<String> links;
	ArrayList<String> keyIds;
	ArrayList<String> infos;
	ArrayList<String> extraInfos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_allvideos_grid,
				container, false);
		Main0Activity.backState = "no";

		this.analytics = FirebaseAnalytics.getInstance(getActivity());

		this.alertHelper = new AlertHelper();
		PrefsHelper.getPrefs(getActivity());
		setHasOptionsMenu(true);
		noNetImage = (ImageView) rootView.findViewById(R.id.img_no_net);
		noNetImage.setVisibility(View.GONE);
		gridView = (GridView) rootView.findViewById(R.id.lsv_allphotos);
		gridView.setFastScrollAlwaysVisible(true);
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.progressBar1);
		items = new ArrayList<CategoryItem>();
		baseUrl = Main0Activity.baseUrl;
		ids = new ArrayList<String>();
		logos = new ArrayList<String>();
		titles = new ArrayList<String>();
		links = new ArrayList<String>();
		keyIds = new ArrayList<String>();
		infos = new ArrayList<String>();
		extraInfos = new ArrayList<String>();
		// All lists are empty here, so every array starts with length zero.
		idArray = new String[ids.size()];
		titleArray = new String[titles.size()];
		logoArray = new String[logos.size()];
		linkArray = new String[links.size()];
		infoArray = new String[infos.size()];
		extraInfoArray = new String[extraInfos.size()];
		keyIdArray = new String[keyIds.size()];
		// Dev link, server method and decode key come from the hosting AllSport activity; the
		// request URL and the click extras both depend on them.
		Bundle bundle = ((AllSport) getActivity()).createArguments();
		devLink = bundle.getString("dev_link");
		serverMethod = bundle.getString("serverMethod");
		decodeKey = bundle.getString("decode");
		// Offline, an alert and the no-network image are shown; tapping the image retries the same
		// request. Exceptions raised while showing them are ignored.
		if (AppLauncher.isNetworkConnected(getActivity())) {
			new LinksLoadTask()
					.execute(baseUrl+devLink+"/api2.php?important=1");
		} else {
			try {
				this.alertHelper
						.showAlert(
								getActivity(),
								"مشكلة اتصال انترنيت",
								"تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال",
								false);
				noNetImage.setVisibility(View.VISIBLE);
				noNetImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new LinksLoadTask()
								.execute(baseUrl+devLink+"/api2.php?important=1");
					}
				});
			} catch (Exception e) {
			}

		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Reads the values again from the captured arguments bundle before each launch.
				devLink = bundle.getString("dev_link");
				serverMethod = bundle.getString("serverMethod");
				decodeKey = bundle.getString("decode");
				selectedItem = (CategoryItem) items.get(position);
				selectedItem.getId();
				selectedItem.getType();
				// Copies the chosen category into AppConfig's static fields, where other screens
				// can read it.
				AppConfig.selectedId = selectedItem.getId();
				AppConfig.selectedTitle = selectedItem.getTitle();
				AppConfig.selectedImageUrl = selectedItem.getImageUrl();
				AppConfig.selectedLink = selectedItem.getLink();
				AppConfig.selectedInfo = selectedItem.getInfo();

				String imageUrl = selectedItem.getImageUrl();
				String link = selectedItem.getLink();
				String key = selectedItem.getIngo();
				int cId = selectedItem.getId();

				// Logs a "Sport" event with the title; an analytics failure does not block
				// navigation.
				try {
					Bundle bundle = new Bundle();
					bundle.putString("content", AppConfig.selectedTitle);
					analytics.logEvent("Sport", bundle);
				} catch (Exception e) {
				}

				// Entries with "?myads=" carry an external link to open in a browser
				if (link.contains("?myads=")) {
					// Keeps only the text after the 7-character marker "?myads=", so "a?myads=XYZ"
					// opens "XYZ" in a browser.
					link = link.substring(link.indexOf("?myads=") + 7);
					Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					startActivity(in);
				} else {
					// The receiving activity gets the category ID as "POSITION", the full base
					// URL, the image and link, the ingo value as "ingo_key", and the type fixed to
					// "team".
					Intent intent = new Intent(getActivity(),
							S_CategoryItem.class);
					intent.putExtra("POSITION", cId);
				intent.putExtra("serverMethod", serverMethod);
				 intent.putExtra("decode", decodeKey);
					intent.putExtra("CONSTANT_LINK", baseUrl+devLink);
					intent.putExtra("CAT_IMAGE_URL", imageUrl);
					intent.putExtra("CAT_IMAGE_Link", link);
					intent.putExtra("type", "team");
					intent.putExtra("ingo_key", key);
					startActivity(intent);

				}
			}
		});
		return rootView;
	}
 
	private class LinksLoadTask extends AsyncTask<String, Void, String> {

		/**
		 * Makes up to three attempts, retrying only when the result is null or empty; it may still
		 * return null or empty after the third.
		 */
		protected String doInBackground(String... params) {
			String jsonString = AppLauncher.loadWithMirrorFallback(params[0]);

			// Retry when the first attempt returned nothing
			if (jsonString == null || jsonString.length() == 0) {
				jsonString = AppLauncher.loadWithMirrorFallback(params[0]);
			}

			// One last attempt if both failed
			if (jsonString == null || jsonString.length() == 0) {
				jsonString = AppLauncher.loadWithMirrorFallback(params[0]);
			}

			return jsonString;
		}

		protected void onPostExecute(String str) {
			super.onPostExecute(str);
			// The spinner is hidden and the grid shown whether or not data arrived.
			progressBar.setVisibility(View.INVISIBLE);
			gridView.setVisibility(View.VISIBLE);
			// Nothing came back after all attempts, so an alert tells the user to retry and
			// restart the network or device.
			if (str == null || str.length() == 0) {
				try {
					alertHelper
							.showAlert(
									getActivity(),
									"تأكد من جودة اتصالك بالانترنيت",
									"يرجى اعادة محاولة فتح القسم مرة أخرى "
											+ "وفي حال لم تحل المشكلة "
											+ "قم بالخطوات التالية : "
											+ "اعد تشغيل الواي فاي "
											+ "- ان لم يظهر اعد تشغيل جهاز هاتفك "
											+ "- ان لم يظهر اعد تشغيل الراوتر لديك",
									false);
				} catch (Exception e) {
				}

			} else {
				try {
					JSONObject jsonObject = new JSONObject(str);
					JSONArray jsonArray = jsonObject.getJSONArray("Links");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = jsonArray.getJSONObject(i);
						CategoryItem item = new CategoryItem();
						// Each entry from "Links" becomes a type-0 item; "key_id" fills both the
						// ID and the key ID.
						item.setType(0);
						item.setNameAr(jsonData.getString("name_ar"));
						item.setId(jsonData.getInt("key_id"));
						item.setNameEn(jsonData.getString("name_en"));
						item.setLogo(jsonData.getString("logo"));
						item.setIngo(jsonData.getString("ingo"));
						item.setKeyId(jsonData.getInt("key_id"));
						items.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Mirrors every item into the parallel lists. toArray returns a new array sized to
				// the list when the given one is too small, so after the loop each array holds all
				// entries.
				for (int i = 0; i < items.size(); i++) {

					selectedItem = (CategoryItem) items.get(i);

					ids.add(String.valueOf(selectedItem.getId()));

					idArray = ids.toArray(idArray);
					titles.add(selectedItem.getTitle());
					titleArray = titles.toArray(titleArray);
					logos.add(selectedItem.getImageUrl());
					logoArray = logos.toArray(logoArray);
					links.add(selectedItem.getLink());
					linkArray = links.toArray(linkArray);
					keyIds.add(String.valueOf(selectedItem.getKeyId()));
					keyIdArray = keyIds.toArray(keyIdArray);
					infos.add(selectedItem.getInfo());
					infoArray = infos.toArray(infoArray);
					extraInfos.add(selectedItem.getIngo());
					extraInfoArray = extraInfos.toArray(extraInfoArray);

				}
				populateGrid();
			}

		}

		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}

	}

	public void populateGrid() {
		// Skipped if the fragment is no longer attached, since the adapter needs the activity as
		// context.
		if (getActivity() != null) {
			this.adapter = new SearchAdapter(getActivity(),
					R.layout.main_lsv_item, baseUrl,items);
			gridView.setAdapter(adapter);
			noNetImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_search, menu);

		final SearchView searchView = (SearchView) menu.findItem(
				R.id.search).getActionView();
		final MenuItem searchItem = menu.findItem(R.id.search);

		// When the search box loses focus, it collapses and its query is cleared without
		// submitting.
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					searchItem.collapseActionView();
					searchView.setQuery("", false);
				}
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				query=query.toLowerCase(Locale.getDefault());
				if (adapter!=null) {
					adapter.filter(query);
				}
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Typing alone does not filter.
				return false;
			}
		});
	}

@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home button acts as the system back button.
		if (item.getItemId() == android.R.id.home) {
			getActivity().onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
