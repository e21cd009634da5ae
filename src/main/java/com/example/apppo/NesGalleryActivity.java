/*
 * Lists NES and FDS ROMs, opens them in NesEmulatorActivity, and on first use unpacks the bundled
 * games from a raw zip resource into the app's external Downloads/games folder. onCreate starts
 * GameCopyTask when the games are missing, and that task's onPostExecute then runs the OpenGL
 * check; when the games are present, onCreate runs the check itself. The check launches
 * OpenGLTestActivity with request code 200, and onActivityResult stores its result code for the
 * emulator's shader choice. An AdManager interstitial is loaded on creation and shown when Back is
 * pressed.
 */
package com.example.apppo;

import app.util.AdManager;
import app.util.ZipUtils;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;

import app.videolist.HelperUtils;

import gallery.GalleryBaseActivity;

import com.galrino.cimodrama.R;

import common.DeviceCheck;
import common.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import dramevio.framework.base.EmulatorActivity;
import dramevio.framework.base.OpenGLTestActivity;
import dramevio.framework.ui.preferences.PreferenceUtil;

public class NesGalleryActivity extends GalleryBaseActivity {
	AdManager galleryEmulatorCore;

	/**
	 * Runs on GameCopyTask's background thread; any exception while opening or extracting the
	 * archive is caught here, so the task still reports true.
	 */
	private void copyBundledGames() {
		ZipUtils.createExternalDir(this.getPackageName());

		HelperUtils.class.getFields();
		getResources();

		try {
			String path = getFilesDir().getAbsolutePath();
			InputStream in = getResources().openRawResource(R.raw.games);
			in.reset();
			ZipUtils.unzip(in, getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/games/", true, true);
		} catch (Exception ioe) {
		}
	}

	/**
	 * Only Contra.nes is checked as the marker of a finished copy: if it exists, nothing is
	 * re-copied, even when other bundled games are missing.
	 */
	private boolean hasMissingGames() {
		return !new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/games/Contra.nes").exists();
	}

	@Override
	public Class<? extends EmulatorActivity> getEmulatorActivityClass() {
		return NesEmulatorActivity.class;
	}

	@Override
	protected Set<String> getRomExtensions() {
		HashSet<String> suffix = new HashSet<String>();
		suffix.add("nes");
		suffix.add("fds");
		return suffix;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 200 matches the request code used to start OpenGLTestActivity; the raw result code is
		// saved and later read by NesEmulatorActivity.getFragmentShader.
		if (requestCode == 200) {
			Logger.debug("opengl", "opengl: " + resultCode);
			PreferenceUtil.setOpenGLTestResult(this, resultCode);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the games must be unpacked, the OpenGL test waits until the copy is done and is
		// started from onPostExecute instead.
		if (hasMissingGames()) {
			new GameCopyTask().execute();
		} else {
			if (PreferenceUtil.getOpenGLTestResult(this) == -1) {
				if(DeviceCheck.canRunOpenGLTest(this)) {
					Intent i = new Intent(this, OpenGLTestActivity.class);
					startActivityForResult(i, 200);
				}
			}
		}

		try {
		galleryEmulatorCore = new AdManager();
		// Loaded here so that onKeyDown can show it on Back; any exception from construction or
		// loading is caught.
		galleryEmulatorCore.loadInterstitial(this);
		} catch (Exception e){

		}

	}


	/**
	 * Back shows the interstitial and then uses the default handling; any other key returns false
	 * without calling super, so this method does not handle it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				galleryEmulatorCore.showInterstitialIfEnabled(this);
			} catch (Exception e){

			}
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}



	/**
	 * Extracts the bundled games off the main thread, then on the main thread repeats the OpenGL
	 * test check from onCreate's else branch.
	 */
	public class GameCopyTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			copyBundledGames();
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (PreferenceUtil.getOpenGLTestResult(NesGalleryActivity.this) == -1) {
				if (DeviceCheck.canRunOpenGLTest(NesGalleryActivity.this)) {
					Intent i = new Intent(NesGalleryActivity.this, OpenGLTestActivity.class);
					startActivityForResult(i, 200);
				}
			}

		}
	}
}
