/*
 * Shows one item's detail screen. It fetches the item's JSON by position, lists its http links as
 * numbered servers, and sends a play or download tap to a player, viewer or downloader chosen by
 * the URL and the one-letter type code. onCreate reads the intent extras and wires the buttons.
 * VideoInfoTask then fills the screen and, when the intent carried no server data, chains
 * ServersTask and sometimes DecodeTask. These refresh serverData and decodeKey from
 * SharedPreferences or the network, and both values are forwarded to every launched activity.
 * Favorites toggle in a FavoritesDatabase under a key built from section type, position and base
 * URL.
 */
package com.galrino.cimodrama;

import app.util.AdManager;
import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.example.play_ut.YoutubePlay;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.ServerAdapter;

import database.FavoritesDatabase;
import database.VideoItem;
import model.ServerItem;
import prefs.PrefsHelper;
import androidx.core.content.ContextCompat;

public class X_VideoPlay extends AppCompatActivity {

	/**
	 * Static and shared by both loading tasks: each task replaces it with a new dialog, and
	 * onPause dismisses whichever is current.
	 */
	public static ProgressDialog progressDialog;
	public FavoritesDatabase favoritesDatabase;
	/**
	 * serverData and decodeKey come from the intent or from ServersTask and DecodeTask, and are
	 * passed on to players and downloaders; decodeUpdate holds the upd_decode marker compared
	 * against the cached one.
	 */
	String thumbnail, type, vid_id, category, videoTitle, favoriteKey, baseUrl, decodeKey, ingoKey,
			decodeUpdate, serverData, description, imageUrl;
	List<ServerItem> servers;
	ServerAdapter serversAdapter;
	ListView serversList;
	/**
	 * videoUrlCount is the server count parsed from the JSON, not the number of links kept;
	 * position is the item id sent to api2.php; typeIndex picks one character of type.
	 */
	int videoUrlCount = 0, position, typeIndex;
	Toolbar toolbar;
	ArrayList<String> videoUrls;
	/**
	 * True only when the intent lacked serverMethod, which makes VideoInfoTask start ServersTask
	 * after it finishes.
	 */
	boolean needsServerUpdate;
	FloatingActionButton fabDown;
	DecodeTask decodeTask;
	Context context = this;
	AdManager adHelper;
	AlertHelper alertHelper;
	SharedPreferences prefs;
	String reportCategory, reportTitle, typeCode;
	Button sendProblemButton;
	CardView sendCard;
	/**
	 * Reads the extras, hides controls for section type 2, wires the ingo, stream and download
	 * buttons, and starts VideoInfoTask. The fields it uses to route taps (vid_id, report titles,
	 * server lists) are filled only when that task completes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplay_mov);
		favoritesDatabase = new FavoritesDatabase(this);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(AppConfig.selectedTitle);
		setSupportActionBar(toolbar);
		// Get a support ActionBar corresponding to this toolbar

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		AppConfig.videoPageOpen = true;
		prefs = PrefsHelper.getPrefs(this);
		videoUrls = new ArrayList<>();
		servers = new ArrayList<>();
		alertHelper = new AlertHelper();
		fabDown  = findViewById(R.id.fabDown);
		sendProblemButton  = findViewById(R.id.send_prob);
		sendCard  = findViewById(R.id.send_card);
		if(AppConfig.sectionType == 2)
		{
			fabDown.setVisibility(View.GONE);
			sendCard.setVisibility(View.GONE);
		}
		// Admob ads :
		try {

			adHelper = new AdManager();
			RelativeLayout adLayout = findViewById(R.id.admob_layout);
			adHelper.loadBanner(this, adLayout);

		} catch (Exception e) {
		}
		serversList = findViewById(R.id.list_servers);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		favoritesDatabase = new FavoritesDatabase(this);
		setTitle("");

		needsServerUpdate = false;
		Intent intent = getIntent();
		position = intent.getIntExtra("POSITION", 0);

		// With serverMethod present, the caller's server data and decode key are reused and
		// ServersTask is never run.
		if (intent.hasExtra("serverMethod")) {
			serverData = intent.getStringExtra("serverMethod");
			decodeKey = intent.getStringExtra("decode");
		} else {
			needsServerUpdate = true;
		}
		thumbnail = intent.getStringExtra("video_thumbnail");
		imageUrl = intent.getStringExtra("vid_img_url");
		baseUrl = intent.getStringExtra("CONSTANT_LINK");
			AppConfig.playerState = 1;

		type = intent.getStringExtra("type");
		typeIndex = intent.getIntExtra("num_int", 0);

		// type must be non-null here. typeCode is the single character at typeIndex; for example,
		// type "VPL" with num_int 1 gives "P". If the index is past the end, typeCode stays null
		// and no type-specific branch matches.
		if (type.length() > typeIndex) typeCode = type.substring(typeIndex, typeIndex + 1);
		// -------------- Ingo button ---------------------

		try {
			// A missing ingo_key makes the equals call below throw inside this try, so setup stops
			// there and both buttons keep their layout visibility.
			ingoKey = intent.getStringExtra("ingo_key");
			Button ingoButton = findViewById(R.id.send_ingo);

			Typeface f = Typeface.createFromAsset(getAssets(), "notosans.ttf");
			ingoButton.setTypeface(f);
			Animation anim = new AlphaAnimation(1.0f, 0.6f);
			anim.setDuration(700);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.REVERSE);
			ingoButton.startAnimation(anim);

			// Chat and problem report share one slot: exactly one of the two buttons is made
			// visible.
			if (AppConfig.chatEnabled == false || ingoKey.equals("no")) {
				ingoButton.setVisibility(View.GONE);
				sendProblemButton.setVisibility(View.VISIBLE);
			} else {

				// a key containing "#" shows the part before the "#"
				String appTitle = ingoKey.contains("#") ? ingoKey.substring(0, ingoKey.indexOf("#")) : AppConfig.selectedTitle;
				String sendTxt = "دردشة - شات حول " + appTitle;
				ingoButton.setText(sendTxt);
				ingoButton.setVisibility(View.VISIBLE);
				sendProblemButton.setVisibility(View.GONE);
				ingoButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The full key, including any "#" suffix, is passed to the store launcher.
						AppLauncher.openAppInStore(X_VideoPlay.this, ingoKey);
					}
				});
			}
		} catch (Exception ignored) {
		}
		new VideoInfoTask();
		// Result handling, and every field the buttons below depend on, happens in
		// VideoInfoTask.onPostExecute on the main thread.
		new VideoInfoTask().execute(baseUrl + "/api2.php?id=" + position);

		FloatingActionButton stream_fab = (FloatingActionButton) findViewById(R.id.fab);
		if ("fab".equals(typeCode))
			stream_fab.setImageResource(android.R.drawable.ic_media_pause);

		fabDown = (FloatingActionButton) findViewById(R.id.fabDown);
		LinearLayout url_layout = (LinearLayout) findViewById(R.id.url_layout);
		NestedScrollView scroll = (NestedScrollView) findViewById(R.id.nestedScroll);
		try {

			scroll.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}

		stream_fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The count comes from the JSON key, while the list holds only http links. For
				// example, a count of 1 whose single link lacks "http" leaves videoUrls empty, so
				// the tap falls through to the server list.
				if (videoUrlCount == 1 && !videoUrls.isEmpty()) {
					String vidItem = videoUrls.get(0);

					openPlayer(vidItem, vid_id, reportTitle, reportCategory);
				} else {
					// Each tap toggles between the details scroll and the server list layout.
					if (scroll.getVisibility() == View.VISIBLE) {
						scroll.setVisibility(View.GONE);
						url_layout.setVisibility(View.VISIBLE);

					} else {
						scroll.setVisibility(View.VISIBLE);
						url_layout.setVisibility(View.GONE);
					}
					// The listener is reset on every tap, so the list row action follows whichever
					// FAB was tapped last: play here, download in fabDown.
					serversList.setOnItemClickListener((adapterView, view1, i, l) -> {
						selectedServer = servers.get(i);
						String currentVideo = selectedServer.getUrl();
						openPlayer(currentVideo, vid_id, reportTitle, reportCategory);

					});
				}
			}
		});

		fabDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Mirrors the stream button's logic but ends in startDownload instead of
				// openPlayer.
				if (videoUrlCount == 1 && !videoUrls.isEmpty()) {
					String vidItem = videoUrls.get(0);

					startDownload(vidItem, reportTitle, reportCategory);
				} else {
					if (scroll.getVisibility() == View.VISIBLE) {
						scroll.setVisibility(View.GONE);
						url_layout.setVisibility(View.VISIBLE);
					} else {
						scroll.setVisibility(View.VISIBLE);
						url_layout.setVisibility(View.GONE);
					}
					serversList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

							selectedServer = servers.get(position);
							String videoUrlMain = selectedServer.getUrl();

							startDownload(videoUrlMain, reportTitle, reportCategory);
						}
					});
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.video_menu, menu);

		optionsMenu = menu;
		updateFavoriteIcon();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks :
		switch (item.getItemId()) {
		case R.id.menu_fav:
			try {
				// Key format example: section type 1, position 42 and baseUrl "B" give "1_42B".
				// The entry is removed only when the first match's key equals this value, so the
				// tap toggles it.
				favoriteKey = AppConfig.sectionType + "_" + position + baseUrl;
				List<VideoItem> favs = favoritesDatabase.getFavorites(AppConfig.sectionType + "_" + position, baseUrl);
				if (favs.size() == 0) {
					addFavorite();
				} else {
					if (favs.get(0).getKey().equals(favoriteKey)) {
						removeFavorite();
					}
				}
			} catch (Exception ignored) {
			}

			return true;
		case R.id.menu_share:
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			// The shared text combines the fetched title, the app name and two configured share
			// links; videoTitle is null if the info fetch has not finished.
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					" يمكنك مشاهدة  " + videoTitle + " شاهدها الآن من خلال تحميل تطبيق "
							+ getString(R.string.app_name) + " " + getString(R.string.share_text1) + AppConfig.shareLink1
							+ getString(R.string.share_text2) + AppConfig.shareLink2);
			shareIntent.setType("text/plain");
			startActivity(shareIntent);
			return true;

		case android.R.id.home:
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private Menu optionsMenu;

	/**
	 * Stores the current item, including type, typeIndex and ingoKey, so it can be reopened later,
	 * then switches the icon to the filled state. A null optionsMenu or database error is ignored
	 * after the insert attempt.
	 */
	public void addFavorite() {

		String title = AppConfig.sectionType + "_" + position;

		try {
			favoriteKey = title + baseUrl;
			favoritesDatabase
					.addFavorite(new VideoItem(favoriteKey, title, AppConfig.selectedTitle, thumbnail, imageUrl, baseUrl, type, typeIndex, "1", ingoKey));
			optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(context, R.drawable.ic_fav_hover));

		} catch (Exception ignored) {
		}

	}

	/**
	 * Sets the empty icon when no row matches. With a match whose key differs, the icon is left
	 * untouched.
	 */
	public void updateFavoriteIcon() {
		try {
			String title = AppConfig.sectionType + "_" + position;
			String key = title + baseUrl;
			List<VideoItem> favs = favoritesDatabase.getFavorites(AppConfig.sectionType + "_" + position, baseUrl);
			if (favs.size() == 0) {
				optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(context, R.drawable.ic_favourate));
			} else {
				if (favs.get(0).getKey().equals(key))
					optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(context, R.drawable.ic_fav_hover));
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Deletes by key alone, using a VideoItem built only from the key.
	 */
	public void removeFavorite() {

		String title = AppConfig.sectionType + "_" + position;

		try {
			favoriteKey = title + baseUrl;
			favoritesDatabase.deleteFavorite(new VideoItem(favoriteKey));
			optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(context, R.drawable.ic_favourate));

		} catch (Exception ignored) {
		}

	}

// **************** Other useful reusable methods : ****************
	public void startDownload(String vidItem, String eps, String cat) {
		if (!vidItem.contains("http")) {
			alertHelper.showAlert(this,"هناك مشكلة",
					"هذا الرابط لا يعمل أو لا يتوفر نهائياً روابط لهذه الحلقة يرجى ابلاغنا بذلك لنحل المشكلة", false);

		} else {
			Intent i;
			// Order matters: "a.mp4?myads" matches this first branch, not the external-open
			// branch.
			if (vidItem.contains(".mp4") && !vidItem.contains("wintv.live")) {

				if (AppConfig.useLauncher) {
					AppLauncher.startActivityWithIds(this, vidItem, eps, cat, serverData, decodeKey, "Download_normal");
				} else {
					i = new Intent(X_VideoPlay.this, Download_normal.class);
					i.putExtra("id", vidItem);
					i.putExtra("eps", eps);
					i.putExtra("cat", cat);
					startActivity(i);

				}
			} else if (vidItem.contains(".flv") || vidItem.contains(".pdf") || vidItem.contains(".mp3")) {

				if (AppConfig.useLauncher) {
					AppLauncher.startActivityWithIds(this, vidItem, eps, cat, serverData, decodeKey, "Download_normal");
				} else {

					i = new Intent(X_VideoPlay.this, Download_normal.class);
					i.putExtra("id", vidItem);
					i.putExtra("eps", eps);
					i.putExtra("cat", cat);
					startActivity(i);

				}
			} else {
				// These links go to whatever app handles ACTION_VIEW rather than an in-app screen.
				if (vidItem.contains("?myads")) {
					i = new Intent(Intent.ACTION_VIEW, Uri.parse(vidItem));
					startActivity(i);
				} else {
					AppConfig.playerState = 1;
					if (AppConfig.useLauncher) {

						String after = "Download_direct";
						AppLauncher.startActivityWithIds(this, vidItem, eps, cat, serverData, decodeKey,
								after);

					} else {
						i = new Intent(X_VideoPlay.this, Download_direct.class);
						i.putExtra("id", vidItem);
						i.putExtra("eps", eps);
						i.putExtra("cat", cat);
						i.putExtra("serverMethod", serverData);
						i.putExtra("decode", decodeKey);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

						startActivity(i);
					}
				}
			}
		}
	}

	/**
	 * vid_link is the JSON video_id, and both strings must be non-null. An id containing "00"
	 * means vidItem is played by URL type: mp4 (except wintv.live) and m3u8 go to
	 * PlayerActivity_mp4, flv to VideoViewBuffer, "?myads" opens externally, type code "P" goes to
	 * PdfViewer, and the rest go to X_PlayerActivity. Any other id is handed to YoutubePlay as its
	 * id.
	 */
	public void openPlayer(String vidItem, String vid_link, String eps, String cat) {
			if (vid_link.contains("00")) {
				if (!vidItem.contains("http")) {
					alertHelper.showAlert(this, "هناك مشكلة بتشغيل هذه الحلقة", "هذا الرابط لا يعمل أو لا يتوفر نهائياً روابط لهذه الحلقة يرجى ابلاغنا بذلك لنحل المشكلة", false);

				} else {
					Intent i;
					// Because this check comes first, an mp4 URL containing "?myads" still opens
					// in the mp4 player.
					if (vidItem.contains(".mp4") && !vidItem.contains("wintv.live")) {

						if (AppConfig.useLauncher) {
							AppLauncher.startActivityWithIds(X_VideoPlay.this, vidItem, eps, cat, serverData, decodeKey, "PlayerActivity_mp4");
						} else {
							i = new Intent(X_VideoPlay.this, PlayerActivity_mp4.class);
							i.putExtra("id", vidItem);

							startActivity(i);
						}
					} else if (vidItem.contains(".m3u8")) {
						if (AppConfig.useLauncher) {
							AppLauncher.startActivityWithIds(X_VideoPlay.this, vidItem, eps, cat, serverData, decodeKey, "PlayerActivity_mp4");
						} else {
							i = new Intent(X_VideoPlay.this, PlayerActivity_mp4.class);
							i.putExtra("id", vidItem);
							startActivity(i);
						}
					} else if (vidItem.contains(".flv")) {

						if (AppConfig.useLauncher) {
							AppLauncher.startActivityWithIds(X_VideoPlay.this, vidItem, eps, cat, serverData, decodeKey, "VideoViewBuffer");
						} else {

							i = new Intent(X_VideoPlay.this, VideoViewBuffer.class);
							i.putExtra("id", vidItem);
							startActivity(i);
						}
					} else if (vidItem.contains("?myads")) {
						i = new Intent(Intent.ACTION_VIEW, Uri.parse(vidItem));
						startActivity(i);
					} else if ("P".equals(typeCode)) {
						if (AppConfig.useLauncher) {
							AppLauncher.startActivityWithIds(X_VideoPlay.this, vidItem, eps, cat, serverData, decodeKey, "PdfViewer");
						} else {
							i = new Intent(X_VideoPlay.this, PdfViewer.class);
							i.putExtra("id", vidItem);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
						}
					} else {
						AppConfig.playerState = 1;
						if (AppConfig.useLauncher) {
							AppLauncher.startActivityWithIds(X_VideoPlay.this, vidItem, eps, cat, serverData, decodeKey, "X_PlayerActivity");
						} else {
							// Movie sections below type 3 send id 0 instead of the position. For
							// example, sectionType 1 with a baseUrl containing "movie" gives 0.
							int vidId = position;
							if (AppConfig.sectionType < 3) {
								if (baseUrl.contains("movie")) {
									vidId = 0;
								}
							}
							i = new Intent(X_VideoPlay.this, X_PlayerActivity.class);
							i.putExtra("vid_id", vidId);
							i.putExtra("id", vidItem);
							i.putExtra("eps", eps);
							i.putExtra("cat", cat);
							i.putExtra("serverMethod", serverData);
							i.putExtra("decode", decodeKey);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
						}
					}
				}
			} else {
				if (AppConfig.useLauncher) {
					AppLauncher.startActivityWithIds(X_VideoPlay.this, vid_link, eps, cat, serverData, decodeKey, "bPlay");
				} else {
					Intent i = new Intent(X_VideoPlay.this, YoutubePlay.class);
					i.putExtra("id", vid_link);
					startActivity(i);

				}
			}
	}

	/**
	 * Set to the last http server while parsing, then to each row the user taps.
	 */
	private ServerItem selectedServer;

	/**
	 * Loads the item JSON from its URL, building the server list and filling the screen on the
	 * main thread.
	 */
	private class VideoInfoTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(X_VideoPlay.this, R.style.AppTheme_Dark_Dialog);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getResources().getString(R.string.please_wait));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Returns null or empty on failure, which onPostExecute treats as a connection
			// problem.
			return AppLauncher.loadWithMirrorFallback(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// hide keeps the dialog object alive; onPause dismisses it.
			progressDialog.hide();
			if (result != null && result.length() != 0) {
				try {
					String videoTitleKey = "video_title";
					String videoUrlKey = "video_url_";
					String videoIdKey = "video_id";
					String descKey = "video_description";
					JSONObject json;
					String url;
					videoUrlCount = 0;
					if ((result.contains(videoUrlKey))) {
						// The count is read from the suffix of the last "video_url_" key in the
						// raw text; 10 is the length of "video_url_". For example,
						// ...,"video_url_3":"..." yields "3", so keys video_url_1 to video_url_3
						// are read.
						String num = result.substring(result.lastIndexOf(videoUrlKey) + 10);
						String num2 = num.substring(0, num.indexOf("\""));

						videoUrlCount = Integer.parseInt(num2);

					}
					json = new JSONObject(result);
					videoTitle = json.getString(videoTitleKey);
					if (videoUrlCount != 0) {
						for (int i = 0; i < videoUrlCount; i++) {
							url = videoUrlKey + (i + 1);
							// getString throws for a missing key. The JSONException skips the rest
							// of the parsing, leaving description and vid_id unset, but the UI
							// code below still runs.
							if (json.getString(url).contains("http")) {
								videoUrls.add(json.getString(url));
								ServerItem subCatItem = new ServerItem();
								subCatItem.setUrl(json.getString(url));
								// Servers are named by their key number, so skipped non-http links
								// leave gaps, such as servers 1 and 3.
								subCatItem.setName("سرفر " + (i + 1));

								servers.add(subCatItem);
								selectedServer = subCatItem;
							}
						}
					}
					else {
						alertHelper.showAlert(X_VideoPlay.this, "هناك مشكلة",
								"لا يوجد روابط تعمل لهذا الملف  يرجى اخبارنا بذلك", false);
					}
					description = json.getString(descKey);

					vid_id = json.getString(videoIdKey);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				refreshServers();
				TextView titleText = (TextView) findViewById(R.id.titletext);
				TextView categoryText = (TextView) findViewById(R.id.text_category);

				reportTitle = videoTitle;
				// The category shown is the globally selected section title, not a value from the
				// JSON.
				reportCategory = category = AppConfig.selectedTitle;
				titleText.setText(videoTitle);
				if (null != category) {
					categoryText.setText(category);
				} else {
					categoryText.setText("");
				}
				FloatingActionButton stream_fab = (FloatingActionButton) findViewById(R.id.fab);
				if ("P".equals(typeCode))
					stream_fab.setImageResource(R.drawable.ic_reed);
				fabDown = (FloatingActionButton) findViewById(R.id.fabDown);
				sendProblemButton  = findViewById(R.id.send_prob);
				// Type code "L" hides download and reporting; "P" hides only the reporting card.
				if ("L".equals(typeCode))
				{
					fabDown.setVisibility(View.GONE);
					sendCard.setVisibility(View.GONE);

				}
				if("P".equals(typeCode))
				{
					sendCard.setVisibility(View.GONE);

				}
				// set description :
				TextView descTxt = findViewById(R.id.text_desc);
				String finalDesc = "نتمنى لكم مشاهدة ممتعة .. في حال لم يعمل الفيديو فور تشغيله يرجى الانتظار قليلاً .. وان حدث اي تقطعات يمكنك ايقاف تشغيل الفيديو مؤقتاً بينما يتم تحميل جزء كافي من الفيديو ثم استئناف التشغيل .. يمكنك تجربة أكثر من سرفر في حال توفرها";
				// A description of "0" is treated as absent and replaced by the default message.
				if (description != null && !description.equals("0"))
					finalDesc = description;
				descTxt.setText(finalDesc);
				// set poster for the video  :

				ImageView image = findViewById(R.id.epsimg);
				String thumbUrl = baseUrl + "/images/" + thumbnail;
				String imgUrl = imageUrl;
				image.setVisibility(View.VISIBLE);
				RequestCreator pOb1;
				// A non-empty imageUrl other than the literal "null" wins; otherwise the poster
				// comes from baseUrl/images/thumbnail. Either way, failures show the image_vid
				// drawable.
				if(imgUrl != null && !imgUrl.isEmpty() && !imgUrl.equals("null") && !imgUrl.equals("")) {

					pOb1 = Picasso.get().load(imgUrl);

				}else {
					pOb1 = Picasso.get().load(thumbUrl);

				}
				pOb1.placeholder(R.drawable.image_vid).error(R.drawable.image_vid).into(image);

				sendProblemButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the title again at tap time so the email uses the latest values.
						reportTitle = videoTitle;
						reportCategory = AppConfig.selectedTitle;
						String[] sendTo = {"support@mail.example"};
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setData(Uri.parse("mailto:"));
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_EMAIL, sendTo);
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, "مشكلة في تشغيل " + reportTitle + " من قسم " + reportCategory);
						sendIntent.putExtra(Intent.EXTRA_TEXT, "هناك مشكلة في تشغيل الملف " + reportTitle + " من قسم " + reportCategory + " يرجى حلها بأقرب وقت وشكراً");

						startActivity(Intent.createChooser(sendIntent, "ارسال بريد الكتروني"));
					}
				});

				// Chains the servers fetch only after the item info loads. upd_cnt is the cached
				// servers version, or 0 when none is cached.
				if (needsServerUpdate) {
					if (!prefs.contains("servers_uv")) {
						new ServersTask()
								.execute(Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt=0");

					} else {
						String serversUv = prefs.getString("servers_uv", "0");
						new ServersTask()
								.execute(Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt="
										+ serversUv);

					}
				}
			} else {

				showToast("هناك مشكلة بجودة اتصالك بالانترنيت يرجى التأكد من جودة اتصالك");
			}
		}

	}

	public void showToast(String message) {
		Toast.makeText(X_VideoPlay.this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds a new adapter over the shared servers list and attaches it; failures to set it are
	 * ignored.
	 */
	public void refreshServers() {

		serversAdapter = new ServerAdapter(this, R.layout.servers_lsv_item, servers);

		try {
			serversList.setAdapter(serversAdapter);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Fetches the server configuration, caches it in SharedPreferences, then checks whether the
	 * decode key must be refreshed.
	 */
	private class ServersTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(X_VideoPlay.this, R.style.AppTheme_Dark_Dialog);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getResources().getString(R.string.please_wait));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			return AppLauncher.loadWithMirrorFallback(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.isEmpty() || result.equals("null")) {
				try {
					alertHelper.showAlert(X_VideoPlay.this, "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك",false);
				} catch (Exception e) {
				}
			} else {
				progressDialog.hide();
				String lastSrvs;
				if (!result.equals("")) {

					String servers_save, servers_ver;
					JSONArray json_s;
					JSONObject json;
					String s_key0 = "servers_ver";
					String s_key1 = "servers1";

					String s_saved0 = "servers_save";
					String s_saved1 = "servers_uv";
					// A short "ok" reply means the cached copy is current, so the saved
					// servers_save text is used. Without a cache, the fallback string "default
					// value" becomes the result.
					if (result.length() < 6 && result.contains("ok")) {
						result = prefs.getString(s_saved0, "default value");
					} else {
						// put to shared prefs :
						if (result.contains(s_key0)) {
							// The version cached as servers_uv is servers1 of the first
							// servers_ver element, and it is sent as upd_cnt on the next request.
							try {
								servers_save = result;
								json = new JSONObject(servers_save);
								json_s = json.getJSONArray(s_key0);
								servers_ver = json_s.getJSONObject(0).getString(s_key1);
								SharedPreferences.Editor editor = prefs.edit();

								editor.putString(s_saved0, servers_save);
								editor.putString(s_saved1, servers_ver);
								editor.apply();

							} catch (JSONException e1) {
								e1.printStackTrace();
							}

						}
					}
					// Set before the decode check, so the players receive the new server data even
					// if the decode fetch is still running.
					serverData = result;

					parseDecodeUpdate(result, "decode.com");
					String decode_saved0 = "decodeupd";
					String decode_saved1 = "decode";
					lastSrvs = prefs.getString(decode_saved0, "default value");
					String lastDecode = prefs.getString(decode_saved1, "default value");
					// On first run the saved marker is "default value", so DecodeTask runs unless
					// the parsed marker equals that text. A null decodeUpdate also triggers a
					// fetch.
					if (!lastSrvs.equals(decodeUpdate)) {
						String decodeUrl = Main0Activity.baseUrl + "upd/newupd/decode.php";

						decodeTask = new DecodeTask();
						decodeTask.execute(decodeUrl);

					} else {
						decodeKey = lastDecode;

					}

				}
			}

		}
	}

	/**
	 * Downloads the decode key, caching it with the marker it was fetched for so a later
	 * ServersTask can reuse it.
	 */
	private class DecodeTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			return AppLauncher.loadWithMirrorFallback(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() != 0) {
				String decode_saved0 = "decodeupd";
				String decode_saved1 = "decode";
				SharedPreferences.Editor editor = prefs.edit();
				// Saves decodeUpdate as read when this task completes, which is the value set by
				// the ServersTask that started it.
				editor.putString(decode_saved0, decodeUpdate);
				editor.putString(decode_saved1, result);
				editor.apply();
				decodeKey = result;
			}

		}
	}

	/**
	 * Reads "upd_decode" from the small JSON object near varCode. Starting 20 characters before
	 * varCode, it takes the first "{" through the first "}", so that object must hold no nested
	 * braces. If varCode appears within the first 20 characters, the scan starts at index 0. If
	 * varCode is absent, substring throws and decodeUpdate becomes "1". If the slice is not valid
	 * JSON, decodeUpdate keeps its old value.
	 */
	public void parseDecodeUpdate(String result, String varCode) {

		try {

			String s = "{";
			int keyIndex = result.indexOf(varCode);
			// A negative index is passed straight to substring, which throws, so the outer catch
			// sets "1".
			String subStringed = result.substring(keyIndex < 0 ? keyIndex : Math.max(0, keyIndex - 20));

			// If no "{" follows the start, indexOf is -1 and substring throws, which also ends in
			// "1".
			String parsed = subStringed.substring(subStringed.indexOf(s));
			// With no closing "}", indexOf + 1 is 0, so the slice is empty. JSON parsing then
			// fails and decodeUpdate keeps its old value.
			result = parsed.substring(0, parsed.indexOf("}") + 1);

			String s_key = "upd_decode";
			JSONObject json;

			try {
				json = new JSONObject(result);

				decodeUpdate = (json.getString(s_key));

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		} catch (Exception e) {
			decodeUpdate = "1";
		}

	}
	@Override
	protected void onPause() {
		// Dismisses the shared dialog so it does not outlive the activity's window; a dismiss
		// failure is ignored.
		super.onPause();
		try{
		if(progressDialog != null) progressDialog.dismiss();
		}catch (Exception ignored){}
	}
}
