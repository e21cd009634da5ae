/*
 * Shows a splash layout, collects the optional "title" and "link" intent extras and a Remote
 * Config URL, then after about two seconds opens Main0Activity with all three values.
 * fetchRemoteConfig starts an asynchronous fetch but returns the value readable at the moment it
 * is called. The timed thread passes that value on as the "hos" extra.
 */
package com.galrino.cimodrama;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.FirebaseApp;

public class SplashActivity extends AppCompatActivity {


    /**
     * title and link default to "no", which is what Main0Activity receives when the extras are
     * absent.
     */
    String title = "no",firstUrl,link = "no";

    private  String fetchRemoteConfig() {

        // Without an initialized FirebaseApp, no config is touched and null is returned.
        if (!FirebaseApp.getApps(this).isEmpty())

        {

            final com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();


            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);


            // Fetches are throttled to at most one per 3600 seconds, and the fetch call below
            // passes the same cache expiration.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
            remoteConfig.setConfigSettingsAsync(configSettings);


            remoteConfig.fetch(3600)
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // Fetched values take effect only when activate runs after a
                            // successful fetch. A failed fetch leaves the current active values in
                            // place.
                            if (task.isSuccessful()) {
                                remoteConfig.activate();}

                        }
                    });
            // The value is read right after the fetch starts, not in the listener. It reflects the
            // values already active or the defaults, so a newly fetched value only appears on a
            // later read.
            firstUrl = remoteConfig.getString("FIRST_UR");



            return  firstUrl;
        } else {


            return null;
        }


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);



        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.O_MR1){
            Window window = this.getWindow();
            window.setNavigationBarColor(getColor( R.color.color_medium1));


        }
        String dir = getFilesDir().getAbsolutePath();


        if (getIntent().getExtras() != null) {
            // Scans the extras for the exact key "title". If the key is missing, the default
            // stays.
            for (String key : getIntent().getExtras().keySet()) {
                if (key.equals("title")) {
                    title = getIntent().getExtras().getString(key);




                }

            }}

        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                if (key.equals("link")) {
                    link = getIntent().getExtras().getString(key);




                }

            }}

firstUrl = fetchRemoteConfig();




        // Waits about two seconds, then opens the main screen
        Thread thread = new Thread()
        {
            @Override
            public void run() {
                try {

                    // Twenty sleeps of 100 ms each give the roughly 2000 ms delay.
                    int waited = 0;
                    do {
                        sleep(100);
                        waited += 100;
                    } while (waited < 2000);

                } catch (InterruptedException e) {

                } finally {
                    // This runs in the finally block, so an interrupted wait still launches
                    // Main0Activity and finishes the splash screen.
                    Intent intent = new Intent(SplashActivity .this.getApplicationContext(),
                            Main0Activity.class);
                    intent.putExtra("title",title);
                    intent.putExtra("link",link);
                    intent.putExtra("hos",firstUrl);
                    startActivity(intent);
                    SplashActivity .this.finish();
                }
            }
        };
        thread.start();

    }


}
