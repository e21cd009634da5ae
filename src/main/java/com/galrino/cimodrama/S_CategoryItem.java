/*
 * Shows the match list for one category or team. onCreate reads the launching intent and picks an
 * api2.php URL from the type and POSITION extras. LinksTask then loads that JSON and turns it into
 * Match items for a MatchSearchAdapter. When the intent had no usable serverMethod, LinksTask goes
 * on to ServersTask, which fetches or reuses a server configuration cached in shared preferences,
 * and that may start DecodeUpdateTask to refresh the stored decode key. serverMethod and decodeKey
 * are fields shared by these tasks and read when an item is tapped, so a tap before the chain
 * finishes passes whatever they hold at that moment.
 */
package com.galrino.cimodrama;

import app.util.AdManager;
import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;
import app.util.ServerSelectDialog;

import app.adapters.MatchSearchAdapter;

import database.FavoritesDatabase;
import prefs.PrefsHelper;

import app.models.Match;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class S_CategoryItem extends AppCompatActivity {

	Context context = this;
	/**
	 * Category or team id from the POSITION extra (0 if absent); it becomes the id parameter of
	 * the list URL.
	 */
	int position;
	Toolbar toolbar;
	CollapsingToolbarLayout collapsingToolbar;
	String imageUrl;
	String catImageUrl;
	String catImageLink;
	String categoryUrl;
	ListView listView;
	ProgressBar progressBar;
	List<Match> items;
	AdManager adHelper;
	MatchSearchAdapter matchAdapter;
	ImageView catPic;
	private Match selectedItem;
	String constantLink;
	String type;
	String serverMethod;
	String decodeKey;
	/**
	 * upd_decode value from the latest server configuration, compared with the cached "decodeupd"
	 * preference to decide whether the decode key must be fetched again.
	 */
	String decodeUpdate;
	DecodeUpdateTask decodeUpdateTask;
	SharedPreferences prefs;
	private Menu menu;
	private int adapterMode;
	/**
	 * Set only when the intent lacked a usable serverMethod; LinksTask checks it to decide whether
	 * to run ServersTask after the list loads.
	 */
	boolean needsServers = false;
	AlertHelper alertHelper;

	// Reads "upd_decode" from the JSON object that surrounds the given key
	public void parseUpdateDecode(String res, String key) {
		// Steps back 20 characters from the key, takes the first "{" after that point and cuts at
		// the next "}". For example, with the key at index 50 the search starts at 30; a "{" at 35
		// starts the slice, which is then parsed as a flat JSON object. A nested object would be
		// cut at its first closing brace.
		try {
			int start = res.indexOf(key);
			String next = res.substring(start - 20);
			int start2 = next.indexOf("{");
			String next2 = next.substring(start2);
			int start3 = next2.indexOf("}") + 1;
			next2 = next2.substring(0, start3);
			try {
				JSONObject jsonObject = new JSONObject(next2);
				// A JSONException leaves decodeUpdate at its previous value.
				decodeUpdate = jsonObject.getString("upd_decode");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			// Reached when the key is missing or sits fewer than 20 characters from the start,
			// since substring then gets a negative index and throws.
			decodeUpdate = "1";
		}
	}

	/**
	 * Wraps the shared items list in a new adapter; the search filter acts on this adapter, so
	 * searching does nothing until it exists.
	 */
	public void setupAdapter() {
		matchAdapter = new MatchSearchAdapter(S_CategoryItem.this,
				R.layout.match_cat_item, items, adapterMode);
		listView.setAdapter(matchAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_category_activity);
		alertHelper = new AlertHelper();
		// Ad banner failures are swallowed so the screen still opens without an ad.
		try {
			adHelper = new AdManager();
			RelativeLayout adMobHelper = (RelativeLayout) findViewById(R.id.admob_layout);
			adHelper.loadBanner(this, adMobHelper);
		} catch (Exception e) {
		}
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		FavoritesDatabase fdb = new FavoritesDatabase(this);
		getSharedPreferences("cimodrama", Context.MODE_PRIVATE);
		prefs = PrefsHelper.getPrefs(this);

		collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
		Typeface t = Typeface.createFromAsset(getAssets(), "Hacen.ttf");
		collapsingToolbar
				.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
		collapsingToolbar
				.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
		collapsingToolbar.setExpandedTitleTypeface(t);
		collapsingToolbar.setCollapsedTitleTypeface(t);
		// This title is read back later and passed to the player and to the server dialog as the
		// category name.
		toolbar.setTitle(AppConfig.selectedTitle);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		listView = (ListView) findViewById(R.id.lsv_cat_item);
		listView.setFastScrollAlwaysVisible(true);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		final String mainlink = AppConfig.mainLink;
		Intent intent = getIntent();
		position = intent.getIntExtra("POSITION", 0);
		AppConfig.categoryPosition = position;
		constantLink = intent.getStringExtra("CONSTANT_LINK");
		catImageUrl = intent.getStringExtra("CAT_IMAGE_URL");
		catImageLink = intent.getStringExtra("CAT_IMAGE_Link");
		type = intent.getStringExtra("type");
		// A missing extra, a null value and the literal string "null" are all treated as having no
		// server method.
		if (intent.hasExtra("serverMethod")
				&& intent.getStringExtra("serverMethod") != null
				&& !intent.getStringExtra("serverMethod").equals("null")) {
			serverMethod = intent.getStringExtra("serverMethod");
			decodeKey = intent.getStringExtra("decode");
		} else {
			needsServers = true;
		}
		// Any exception in the chat-button setup, such as a missing ingo_key extra, is swallowed,
		// leaving the button in its layout state.
		try {
			final String ingo_key = intent.getStringExtra("ingo_key");
			Button send_ingo = (Button) findViewById(R.id.send_ingo);
			Typeface t2 = Typeface.createFromAsset(getAssets(), "notosans.ttf");
			send_ingo.setTypeface(t2);
			// Pulses the button's opacity between 1 and 0.6, each half-cycle lasting 700 ms,
			// reversing forever.
			final Animation animation1 = new AlphaAnimation(1, (float) 0.6);
			animation1.setDuration(700);
			animation1.setInterpolator(new LinearInterpolator());
			animation1.setRepeatCount(Animation.INFINITE);
			animation1.setRepeatMode(Animation.REVERSE);
			send_ingo.startAnimation(animation1);
			if (AppConfig.chatEnabled && !ingo_key.equals("no")) {
				// The text before the first "#" names the chat, e.g. "abc#xyz" gives "abc";
				// without "#" the selected title is used. The click still passes the full key.
				int first = ingo_key.indexOf("#");
				String num = "";
				if (first != -1) {
					num = ingo_key.substring(0, first);
				} else
					num = AppConfig.selectedTitle;
				send_ingo.setText("درشة - شات حول " + num);
				send_ingo.setVisibility(View.VISIBLE);
				send_ingo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AppLauncher.openAppInStore(S_CategoryItem.this,
								ingo_key);
					}
				});
			} else {
				send_ingo.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}

		final TextView storyLabel = (TextView) findViewById(R.id.text_story);

		imageUrl = constantLink + "/images/" + catImageUrl;
		catPic = (ImageView) findViewById(R.id.catpic);

		// A direct image link is preferred; otherwise the image is built from constantLink, e.g.
		// "/images/" plus CAT_IMAGE_URL. Both loads fall back to the team_logo drawable.
		if (catImageLink != null && !catImageLink.isEmpty()
				&& !catImageLink.equals("null") && !catImageLink.equals("")) {
			Picasso.get()
					.load(catImageLink)
					.placeholder(R.drawable.team_logo)
					.error(R.drawable.team_logo)
					.into(catPic);
		} else {
			Picasso.get().load(imageUrl).placeholder(R.drawable.team_logo)
					.error(R.drawable.team_logo).into(catPic);
		}
		final String title = toolbar.getTitle().toString();
		items = new ArrayList<Match>();
		List<String> catList = new ArrayList<String>();
		List<String> catIdList = new ArrayList<String>();
		AppLauncher webProcess = new AppLauncher(getApplicationContext());

		// E.g. type "team" with position 7 gives api2.php?fav_team=7; any other type gives
		// api2.php?cat_id=7.
		if (type.equals("team")) {
			categoryUrl = constantLink + "/api2.php?fav_team=" + position;
		} else
			categoryUrl = constantLink + "/api2.php?cat_id=" + position;
		// When offline no task starts, so the list stays empty and only the alert is shown.
		if (AppLauncher.isNetworkConnected(this))
			new LinksTask().execute(categoryUrl);
		else {
			if (AppLauncher.isNetworkConnected(this)) {
				new LinksTask().execute(categoryUrl);
			} else {
				try { alertHelper.showAlert(this, "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", false);
				} catch (Exception e) {}
			}
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {

				// Reads from items, the same list the adapter was built on.
				selectedItem = items.get(position);
				matchAdapter.notifyDataSetChanged();
				int pos = selectedItem.getMatchId();
				final String match_id = selectedItem.getEpisode();
				final String match_link_id = selectedItem.getLink1();
				String a1 = selectedItem.getLink2();
				String a2 = selectedItem.getLink3();
				String a3 = selectedItem.getLink4();
				String a4 = selectedItem.getLink5();

				// An empty second link means one source, which opens the player at once; otherwise
				// a dialog offers all links.
				if (a1.equals("")) {
					if (!AppConfig.useLauncher) {
						Intent intent = new Intent(S_CategoryItem.this,
								X_PlayerActivity.class);
						intent.putExtra("vid_id", 0);
						intent.putExtra("id", match_link_id);
						intent.putExtra("eps", match_id);
						intent.putExtra("cat", title);
						intent.putExtra("serverMethod", serverMethod);
						intent.putExtra("decode", decodeKey);
						// CLEAR_TOP removes any player activity already above this one in the task
						// before the new one starts.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						AppLauncher.startActivityWithIds(context, match_link_id,
								match_id, title, serverMethod, decodeKey, "X_PlayerActivity");
					}
				} else {
					// The dialog gets every link plus the numeric match id, and picks the server
					// itself.
					new ServerSelectDialog(S_CategoryItem.this, match_id,
							title, serverMethod, decodeKey, match_link_id, a1,
							a2, a3, a4, pos).show();
				}

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_search, menu);
		this.menu = menu;

		SearchView searchView = (SearchView) menu.findItem(R.id.search)
				.getActionView();
		final MenuItem searchItem = menu.findItem(R.id.search);
		// The search field opens a numeric keyboard.
		searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
		searchView
				.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

					public void onFocusChange(View view, boolean hasFoucs) {
						// Losing focus collapses the search item and clears its text.
						if (!hasFoucs) {
							searchItem.collapseActionView();
							searchView.setQuery("", false);
						}
					}
				});

		// Filtering runs as the text changes. Submitting returns true and changes nothing.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String query) {
				// Lower-cased with the default locale before filtering; typing before LinksTask
				// finishes is ignored because the adapter is still null.
				query = query.toLowerCase(Locale.getDefault());
				if (matchAdapter != null) {
					matchAdapter.filter(query);
				}
				// Returning false lets SearchView also apply its default handling.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String newText) {
				return true;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LinearLayout storyLayout = (LinearLayout) findViewById(R.id.storylayout);
		// While the story panel is showing, Back only hides it and the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& storyLayout.getVisibility() == View.VISIBLE) {
			storyLayout.setVisibility(View.INVISIBLE);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private class LinksTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// Up to three attempts in total; a null or empty result leads to another, and the
			// third result is returned as it is.
			String s = AppLauncher.loadWithMirrorFallback(urls[0]);
			if (s == null || s.length() == 0)
				s = AppLauncher.loadWithMirrorFallback(urls[0]);
			if (s == null || s.length() == 0)
				s = AppLauncher.loadWithMirrorFallback(urls[0]);
			return s;
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);

			progressBar.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			// Null or empty data after all attempts shows the connectivity alert instead of a
			// list.
			if (res != null && res.length() != 0) {
				try {
					JSONObject jsonObject = new JSONObject(res);
					JSONArray jsonArray = jsonObject.getJSONArray("Links");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject objectItems = jsonArray.getJSONObject(i);
						Match match = new Match();
						match.setId(objectItems.getString("id"));
						match.setTitle(objectItems.getString("title"));
						match.setLink1(objectItems.getString("link1"));
						match.setLink2(objectItems.getString("link2"));
						match.setLink3(objectItems.getString("link3"));
						match.setLink4(objectItems.getString("link4"));
						match.setLink5(objectItems.getString("link5"));
						String live = objectItems.getString("live");
						// A live value of "1" selects the first label; any other value selects the
						// second.
						match.setLiveLabel(live.equals("1") ? "مباشر" : "أهداف");
						match.setTeamAName(objectItems.getString("team_a_name"));
						match.setTeamBName(objectItems.getString("team_b_name"));
						match.setTeamAImg(objectItems.getString("team_a_img"));
						match.setTeamBImg(objectItems.getString("team_b_img"));
						match.setDateMatch(objectItems.getString("date_match"));
						// A missing field or a non-numeric match_id ends the loop at that entry;
						// the entries added before it are kept.
						match.setMatchId(Integer.parseInt(objectItems
								.getString("match_id")));
						items.add(match);
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
				// The adapter is built even after a parse error, so a partial list is shown.
				setupAdapter();
				if (needsServers) {
					// upd_cnt sends the cached configuration version, or 0 when none is cached;
					// e.g. a stored servers_uv of "12" sends upd_cnt=12.
					if (!prefs.contains("servers_uv")) {
						new ServersTask().execute(Main0Activity.baseUrl
								+ "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt=0");
					} else {
						String servers_uv = prefs.getString("servers_uv", "0");
						new ServersTask().execute(Main0Activity.baseUrl
								+ "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt="
								+ servers_uv);
					}
				}
			} else {
				try { alertHelper.showAlert(S_CategoryItem.this, "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", false);
				} catch (Exception e) {}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	private class ServersTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... urls) {
			return AppLauncher.loadWithMirrorFallback(urls[0]);
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			// A null reply, an empty one or the text "null" shows the alert and leaves
			// serverMethod unset.
			if (res != null && !res.isEmpty() && !res.equals("null")) {
				progressBar.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
				if (!res.equals("")) {
					// A reply under 6 characters that contains "ok" means the cached configuration
					// is current, so servers_save is reused. With nothing cached, the "default
					// value" string becomes the configuration.
					if (res.length() < 6 && res.contains("ok")) {
						res = prefs.getString("servers_save", "default value");
					} else {
						// Only a reply containing "servers_ver" is cached; its servers1 entry
						// becomes the version sent next time.
						if (res.contains("servers_ver")) {
							try {
								JSONObject jsonObject = new JSONObject(res);
								JSONArray jsonArray = jsonObject
										.getJSONArray("servers_ver");
								JSONObject objectItems = jsonArray
										.getJSONObject(0);
								String s1 = objectItems.getString("servers1");
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("servers_save", res);
								editor.putString("servers_uv", s1);
								editor.apply();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// The whole configuration text becomes serverMethod, which is passed on to the
					// player or the server dialog.
					serverMethod = res;

					parseUpdateDecode(serverMethod, "decode.com");
					String decodeupd_prefs = prefs.getString("decodeupd",
							"default value");
					String decode_prefs = prefs.getString("decode",
							"default value");
					// A changed upd_decode starts a fetch of the key; until it finishes, decodeKey
					// keeps its earlier value.
					if (!decodeupd_prefs.equals(decodeUpdate)) {
						String url = Main0Activity.baseUrl
								+ "upd/newupd/decode.php";
						decodeUpdateTask = new DecodeUpdateTask();
						decodeUpdateTask.execute(url);
					} else {
						decodeKey = decode_prefs;
					}
				}

			} else {
				progressBar.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
				try { alertHelper.showAlert(S_CategoryItem.this, "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", false);
				} catch (Exception e) {}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	private class DecodeUpdateTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... urls) {
			return AppLauncher.loadWithMirrorFallback(urls[0]);
		}

		@Override
		protected void onPostExecute(String decode) {
			super.onPostExecute(decode);
			// An empty or null reply keeps the old key and leaves decodeupd unchanged, so the next
			// mismatch triggers the fetch again.
			if (decode != null && decode.length() != 0) {
				SharedPreferences.Editor editor = prefs.edit();
				// Storing the current upd_decode makes later ServersTask runs match it and reuse
				// the cached key without fetching.
				editor.putString("decodeupd", decodeUpdate);
				editor.putString("decode", decode);
				editor.apply();
				decodeKey = decode;
			}

		}

	}
}
