/*
 * Shows one video's detail screen: its thumbnail, episode title, category and fixed description
 * text, with buttons that hand the video to a player or download screen. onCreate turns the id
 * from the "vid_img_url" extra into a full watch URL in videoUrl, which both button handlers pass
 * on. startPlayer and startDownload go through AppLauncher by class name when
 * AppConfig.useLauncher is set, and otherwise start the activity directly with extras. The menu
 * offers share and back, and onPause dismisses the static progressDialog if one has been assigned.
 */
package com.galrino.cimodrama;

import app.util.AdManager;
import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;
import database.FavoritesDatabase;
import prefs.PrefsHelper;
import androidx.appcompat.app.AppCompatActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Y_VideoPlay extends AppCompatActivity{
	/**
	 * Static, so it is shared across instances; this class only dismisses it and never creates it.
	 */
	public static ProgressDialog progressDialog;
	int position;
	String videoUrl, serverMethod, decode, thumbnailUrl, episode;
	String categoryName, episodeName, category;
	Toolbar toolbar;
	private Menu optionsMenu;

	CardView sendCard;


	FloatingActionButton downloadFab;
	AdManager adLoader;



	/**
	 * When AppConfig.useLauncher is set, the launch goes through AppLauncher by class name.
	 * Otherwise Download_direct is started directly with the same values as extras.
	 */
	public void startDownload(String videoId, String eps, String cate) {
		if (AppConfig.useLauncher) {

			AppLauncher.startActivityWithIds(Y_VideoPlay.this, videoId, eps, cate, serverMethod,decode, "Download_direct");
		}
		else
		{
			Intent intent = new Intent(Y_VideoPlay.this, Download_direct.class);
			intent.putExtra("id", videoId);
			intent.putExtra("eps", eps);
			intent.putExtra("cat", cate);
			intent.putExtra("serverMethod", serverMethod);
			intent.putExtra("decode", decode);
			// With NEW_TASK and CLEAR_TOP, if Download_direct is already on the back stack, the
			// activities above it are cleared and it is brought forward.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}


	}


	/**
	 * Only the direct path sends the "vid_id" extra, taken from the "POSITION" extra, which
	 * defaults to 0 and is not set by Y_AllVideos.
	 */
	public void startPlayer(String videoId, String id, String eps, String cate) {
		if (AppConfig.useLauncher) {

			AppLauncher.startActivityWithIds(Y_VideoPlay.this, videoId, eps, cate, serverMethod,decode, "X_PlayerActivity");
		}
		else
		{
			Intent intent = new Intent(Y_VideoPlay.this, X_PlayerActivity.class);
			intent.putExtra("vid_id", position);
			intent.putExtra("id", videoId);
			intent.putExtra("eps", eps);
			intent.putExtra("cat", cate);
			intent.putExtra("serverMethod", serverMethod);
			intent.putExtra("decode", decode);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplay_mov);
		toolbar = findViewById(R.id.toolbar);

		AppConfig.resumeFlag = true;

		PrefsHelper.getPrefs(Y_VideoPlay.this);
		ArrayList<String> titleList = new ArrayList<>();
		ArrayList<String> thumbnailList = new ArrayList<>();
		AlertHelper alertHelper = new AlertHelper();

		downloadFab = (FloatingActionButton) findViewById(R.id.fabDown);

		Button sendProbBtn = (Button) findViewById(R.id.send_prob);
		sendCard = (CardView) findViewById(R.id.send_card);

		// When playerType is 2, the download button and the send card are hidden; the send card is
		// hidden again unconditionally further down.
		if(AppConfig.playerType==2)
		{
			downloadFab.setVisibility(View.GONE);
			sendCard.setVisibility(View.GONE);
		}

		try {
			adLoader = new AdManager();
			RelativeLayout myLayout = (RelativeLayout) findViewById(R.id.admob_layout);
			adLoader.loadBanner(this, myLayout);

		} catch (Exception e) {
		}

		ListView listServers = (ListView) findViewById(R.id.list_servers);

		FavoritesDatabase databaseHandler = new FavoritesDatabase(this);

		setTitle("");

		Intent intent = getIntent();
		position = intent.getIntExtra("POSITION", 0);
		// serverMethod and decode are overwritten only when the extra is present; otherwise they
		// stay null.
		if (intent.hasExtra("serverMethod")){
			serverMethod = intent.getStringExtra("serverMethod");
			decode = intent.getStringExtra("decode");
		}


		thumbnailUrl = intent.getStringExtra("video_thumbnail");


		// videoUrl first holds the bare id and is then replaced by the watch URL: an id of abc
		// gives a URL ending in ?v=abc, and a missing extra gives one ending in ?v=null.
		videoUrl = intent.getStringExtra("vid_img_url");

		String youtubeBaseUrl = "https://www.youtube.com/watch?v=";

		String fullVideoUrl = youtubeBaseUrl + videoUrl;

		videoUrl = fullVideoUrl;

		categoryName = intent.getStringExtra("cat");

		episodeName =  intent.getStringExtra("eps");
		episode = episodeName;
		category = categoryName;
		AppConfig.configMode = 1;
		toolbar.setTitle(episodeName);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		final ImageView episodeImage = (ImageView) findViewById(R.id.epsimg);
		episodeImage.setVisibility(View.VISIBLE);

		Picasso picasso = Picasso.get();

		// The placeholder is shown while the image loads, and the same drawable is kept if loading
		// fails.
		picasso.load(thumbnailUrl)
				.placeholder(R.drawable.image_vid)
				.error(R.drawable.image_vid)
				.into(episodeImage);

		sendCard.setVisibility(View.GONE);

		final FloatingActionButton playerFab = (FloatingActionButton) findViewById(R.id.fab);

		downloadFab = (FloatingActionButton) findViewById(R.id.fabDown);

		// The view is cast to NestedScrollView and held as a FrameLayout, its superclass.
		FrameLayout viewLayout = (NestedScrollView) findViewById(R.id.nestedScroll);

		try {
			viewLayout.setVisibility(View.VISIBLE);

		} catch (Exception e) {
		}


		playerFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The literal "00direct" fills the id parameter; the launcher path and the direct
				// path both pass videoUrl as the video.
				startPlayer(videoUrl,"00direct",episodeName, categoryName);
			}
		});

		downloadFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload(videoUrl,episodeName, categoryName);

			}
		});


		final String scontent = "\u0646\u062a\u0645\u0646\u0649 \u0644\u0643\u0645 \u0645\u0634\u0627\u0647\u062f\u0629 \u0645\u0645\u062a\u0639\u0629 .. \u0641\u064a \u062d\u0627\u0644 \u0644\u0645 \u064a\u0639\u0645\u0644 \u0627\u0644\u0641\u064a\u062f\u064a\u0648 \u0641\u0648\u0631 \u062a\u0634\u063a\u064a\u0644\u0647 \u064a\u0631\u062c\u0649 \u0627\u0644\u0627\u0646\u062a\u0638\u0627\u0631 \u0642\u0644\u064a\u0644\u0627\u064b .. \u0648\u0627\u0646 \u062d\u062f\u062b \u0627\u064a \u062a\u0642\u0637\u0639\u0627\u062a \u064a\u0645\u0643\u0646\u0643 \u0627\u064a\u0642\u0627\u0641 \u062a\u0634\u063a\u064a\u0644 \u0627\u0644\u0641\u064a\u062f\u064a\u0648 \u0645\u0624\u0642\u062a\u0627\u064b \u0628\u064a\u0646\u0645\u0627 \u064a\u062a\u0645 \u062a\u062d\u0645\u064a\u0644 \u062c\u0632\u0621 \u0643\u0627\u0641\u064a \u0645\u0646 \u0627\u0644\u0641\u064a\u062f\u064a\u0648 \u062b\u0645 \u0627\u0633\u062a\u0626\u0646\u0627\u0641 \u0627\u0644\u062a\u0634\u063a\u064a\u0644 .. \u064a\u0645\u0643\u0646\u0643 \u062a\u062c\u0631\u0628\u0629 \u0623\u0643\u062b\u0631 \u0645\u0646 \u0633\u0631\u0641\u0631 \u0641\u064a \u062d\u0627\u0644 \u062a\u0648\u0641\u0631\u0647\u0627";
		TextView dontext = (TextView) findViewById(R.id.text_desc);
		dontext.setText(scontent);


		TextView epText = (TextView) findViewById(R.id.titletext);
		TextView catText = (TextView) findViewById(R.id.text_category);

		epText.setText(episode);
		// A null category shows as empty text.
		if (category != null) {
			catText.setText(category);
		}
		else {
			catText.setText("");

		}


	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.video_menu, menu);
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
			case android.R.id.home:
				// Handle back button
				onBackPressed();
				return true;




			case R.id.menu_share:
				Intent i = new Intent();
				i.setAction(Intent.ACTION_SEND);
				// The share text joins the episode title, the app name, and the two share-text
				// resources, each followed by its AppConfig link.
				String mess = " \u064a\u0645\u0643\u0646\u0643 \u0645\u0634\u0627\u0647\u062f\u0629  " + episode + " \u0634\u0627\u0647\u062f\u0647\u0627 \u0627\u0644\u0622\u0646 \u0645\u0646 \u062e\u0644\u0627\u0644 \u062a\u062d\u0645\u064a\u0644 \u062a\u0637\u0628\u064a\u0642 " + getString(R.string.app_name) + " " + getString(R.string.share_text1) +AppConfig.shareLink1 + getString(R.string.share_text2)+AppConfig.shareLink2 ;

				i.putExtra(Intent.EXTRA_TEXT, mess);
				i.setType("text/plain");
				startActivity(i);
				// The break falls through to the final return true.
				break;


			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}


	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The dismiss is wrapped so that an exception while closing the dialog does not escape
			// onPause.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {

		}

	}

}
