/*
 * Runs the NES emulator screen in landscape on top of the framework's EmulatorActivity, supplying
 * the NES view configuration and choosing one of two GLSL fragment shaders from the stored OpenGL
 * test result. On creation it records whether it is the only activity in its task, so that Back
 * can reopen NesGalleryActivity instead of leaving the app. It also asks an AdManager to load and
 * show an interstitial, ignoring any exception.
 */
package com.example.apppo;

import app.util.AdManager;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import java.util.List;

import dramevio.framework.base.EmulatorActivity;
import dramevio.framework.ui.preferences.PreferenceUtil;

import emulator.ViewConfig;

public class NesEmulatorActivity extends EmulatorActivity {

	AdManager emulatorCore;
	private boolean onlyActivityInTask = false;

	/**
	 * Fragment shader that reads the frame texture's alpha, subtracts a floor-derived step from
	 * it, and uses the result as the x coordinate into row 0 of the palette texture.
	 */
	String paletteShaderSource = "precision mediump float;" + "varying vec2 v_texCoord;" + "uniform sampler2D s_texture;" + "uniform sampler2D s_palette; " + "void main()" + "{           " +
			"\t\t float a = texture2D(s_texture, v_texCoord).a;" + "\t     float c = floor((a * 256.0) / 127.5);      " +
			"float x = a - c * 0.001953;      " + "vec2 curPt = vec2(x, 0);      " + "gl_FragColor.rgb = texture2D(s_palette, curPt).rgb;" + "}";

	/**
	 * Same palette lookup, but the alpha value is used unchanged as the x coordinate;
	 * getFragmentShader returns this one when the OpenGL test result is 1.
	 */
	String directShaderSource = "precision mediump float;" + "varying vec2 v_texCoord;" + "uniform sampler2D s_texture;" + "uniform sampler2D s_palette; " + "void main()" + "{" +
			"\t\t float a = texture2D(s_texture, v_texCoord).a;" + "\t\t float x = a;" +
			"\t\t\t vec2 curPt = vec2(x, 0);      " + "gl_FragColor.rgb = texture2D(s_palette, curPt).rgb;" + "}";

	/**
	 * Reads the first entry from getRunningTasks, which is the current task, and returns true only
	 * if that task holds one activity and its top activity is this class.
	 */
	private boolean isOnlyActivityInTask() {
		@SuppressWarnings("deprecation")
		List<ActivityManager.RunningTaskInfo> taskInfo = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(10);
		return (taskInfo.get(0).numActivities == 1 && taskInfo.get(0).topActivity.getClassName().equals(getClass().getName()));
	}

	@Override
	public ViewConfig getViewConfig() {
		return nes.NesViewConfig.getInstance();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// The flag is set in onCreate; when the emulator was started with nothing beneath it,
		// finishing leaves no gallery behind, so one is started.
		if (onlyActivityInTask) {
			startActivity(new Intent(this, NesGalleryActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		onlyActivityInTask = isOnlyActivityInTask();
		try {
		emulatorCore = new AdManager();
		emulatorCore.loadAndShowInterstitial(this);
		}catch (Exception e){

		}

	}

	@Override
	public String getFragmentShader() {
		// Any other stored value, such as the -1 that makes the gallery launch the test, falls
		// back to the palette shader.
		if (PreferenceUtil.getOpenGLTestResult(this) == 1) {
			return directShaderSource;
		} else {
			return paletteShaderSource;
		}
	}
}
