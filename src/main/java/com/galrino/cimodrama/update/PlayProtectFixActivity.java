/*
 * Static help screen. It inflates a fixed layout, adds an up arrow to its toolbar and fills one
 * text view with a tip that UpdatePermissionHelper chooses for the current device.
 */
package com.galrino.cimodrama.update;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrino.cimodrama.R;

/** Steps for getting past a Play Protect block on the downloaded update (opened from UpdateActivity). */
public class PlayProtectFixActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_protect_fix);
        Toolbar toolbar = findViewById(R.id.ppf_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView deviceTip = findViewById(R.id.ppf_device_tip);
        deviceTip.setText(UpdatePermissionHelper.getDeviceSpecificTip());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow arrives as android.R.id.home, and finishing returns to
            // whichever screen opened this one.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
