/*
 * Shows a grid of categories read from the bundled asset qsaid_cat.json, keeping only entries
 * whose name starts with one Arabic prefix and showing them with that prefix removed. onCreate
 * sets up the toolbar and ads, fills items synchronously, builds the adapter, then attaches the
 * click listener. The search menu filters the adapter as the query changes. openPoetPoems reads
 * items by click position and opens QsaedPoetsActivity with that entry's title and id.
 */
package com.example.qasaed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import b8.CategoryClickListener;
import b8.SearchFocusListener;

import com.example.util.GoogleAdsHelper;
import com.galrino.cimodrama.R;

import f6.CategoryAdapter;

import models.CategoryItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class QsaedModernCountriesGrid extends AppCompatActivity {

	/**
	 * إغلاق SearchView تلقائياً عند فقدان التركيز
	 */
	public static void collapseSearchOnFocusLost(MenuItem searchMenuItem, SearchView searchView, View v, boolean hasFocus) {
		// Acts only when focus is lost; the false argument clears the query text without
		// submitting it.
		if (!hasFocus) {
			searchMenuItem.collapseActionView();
			searchView.setQuery("", false);
		}
	}

	GridView gridView;
	/**
	 * Raw list of CategoryItem, appended to by the asset loader and indexed directly by click
	 * position in openPoetPoems.
	 */
	List items;
	CategoryAdapter adapter;
	Toolbar toolbar;
	GoogleAdsHelper ads;
	ViewGroup nativeContainer;

	private void loadCategoriesFromAssets() {
		try {
			InputStream is = getAssets().open("qsaid_cat.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String json = new String(buffer, "UTF-8");
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String name = obj.getString("name");
				int id = obj.getInt("id");
				// Entries without the prefix are dropped; replace removes every occurrence of it,
				// and trim strips the leftover space, so "الحديث X" becomes "X".
				if (name.startsWith("الحديث")) {
					String displayName = name.replace("الحديث", "").trim();
					CategoryItem item = new CategoryItem();
					item.setNameAr(displayName);
					item.setTitle(displayName);
					item.setCatId(id);
					item.setSection("");
					item.setOtherTitle("");
					item.setType("modern");
					// The count is fixed at "0" because the asset supplies only name and id.
					item.setCount("0");
					items.add(item);
				}
			}
			// The adapter is created only after the whole array parses; any exception skips this,
			// leaving adapter null and the grid empty.
			setAdapterToListview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_grid);
		nativeContainer = findViewById(R.id.nativeContainer);
		gridView = findViewById(R.id.lsv_allphotos);
		// Must exist before loadCategoriesFromAssets appends to it.
		items = new ArrayList();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("شعراء العصر الحديث");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// Ad setup errors are swallowed so the categories still load.
		try {
			ads = new GoogleAdsHelper();
			RelativeLayout adddLayout = (RelativeLayout) findViewById(R.id.admob_layout);
			ads.loadBanner(this, adddLayout);
			GoogleAdsHelper.loadNativeAd(this, nativeContainer);
		} catch (Exception e) {
			// Ignore any ad loading errors
		}
		// Loads on the main thread before the click listener is attached.
		loadCategoriesFromAssets();
		gridView.setOnItemClickListener(new CategoryClickListener(this));
	}

	/**
	 * إنشاء قائمة البحث وربط الأحداث
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search, menu);
		// Get the SearchView
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		MenuItem searchMenuItem = menu.findItem(R.id.search);
		// Set OnFocusChangeListener to auto-collapse on focus loss (using extracted utility)
		searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(searchMenuItem, searchView));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				return false;
			}
			@Override
			public boolean onQueryTextChange(String newText)
			{
				// Lowercased with the device locale before filtering.
				String text = newText.toLowerCase(Locale.getDefault());
				// Null when the asset failed to load, so typing then does nothing.
				if (adapter!=null){
					adapter.filter( text );
				}

				// Returning false leaves the event to the SearchView's default handling.
				return false;
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toolbar's up arrow acts like the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void setAdapterToListview() {
		adapter = new CategoryAdapter(QsaedModernCountriesGrid.this,
				R.layout.main_lsv_item, items);
		gridView.setAdapter(adapter);
	}

	/**
	 * فتح شعراء هذا العصر عند النقر على أي عنصر عصر
	 */
	public static void openPoetPoems(QsaedModernCountriesGrid activity, AdapterView<?> parent, View view, int position, long id) {
		// The position indexes items directly, so grid order must match the list order.
		CategoryItem item = (CategoryItem) activity.items.get(position);
		String catTitle = item.getTitle();
		String catID = String.valueOf(item.getCatId());
		Intent i = new Intent(activity, QsaedPoetsActivity.class);
		i.putExtra("title", catTitle);
		// The id is turned into a string and parsed back, so an int extra is sent.
		i.putExtra("cat_id", Integer.parseInt(catID));
		i.putExtra("LOCAL_IMAGE", "sh10");
		activity.startActivity(i);
	}

}
