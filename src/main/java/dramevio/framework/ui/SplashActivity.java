/*
 * Shows the splash layout, then after 800 ms asks for storage permission through PermissionUtils.
 * On grant it starts whatever activity answers the action named by the launch_action string
 * resource and closes itself; on denial it only closes.
 */
package dramevio.framework.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;

import java.util.Timer;
import java.util.TimerTask;

import com.galrino.cimodrama.R;

public class SplashActivity extends Activity {
	private void requestPermission() {
		PermissionUtils.permission(PermissionConstants.STORAGE).callback(new PermissionUtils.SimpleCallback() {
			@Override
			public void onGranted() {
				Intent intent = new Intent();
				intent.setAction(getString(R.string.launch_action));
				startActivity(intent);
				// Finishing removes the splash from the back stack, so Back from the next screen
				// does not return here.
				finish();
			}

			@Override
			public void onDenied() {
				// Nothing else is started, so denying permission ends this screen with no
				// follow-up.
				finish();
			}
		}).request();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// ask for storage access shortly after the splash screen is shown
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				requestPermission();
			}
		}, 800L);
	}
}
