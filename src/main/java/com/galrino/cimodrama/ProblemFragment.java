/*
 * An activity screen that offers three remedies: resetting stored favorites through the favorites
 * database with a confirming alert, opening a store listing in whatever app handles a view intent,
 * and wiping all of the app's user data after a confirmation dialog. onCreate wires each button to
 * its action and loads a banner ad into the ad container. It also gives the collapsing toolbar a
 * bundled font and installs the toolbar as the action bar with an up arrow, which
 * onOptionsItemSelected turns into back navigation.
 */
package com.galrino.cimodrama;

import app.util.AdManager;
import app.util.AlertHelper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import prefs.PrefsHelper;

import database.FavoritesDatabase;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;

public class ProblemFragment extends AppCompatActivity {
    AlertHelper dialogHelper;
    FavoritesDatabase favoritesManager;
    Menu menu;
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    AdManager adManager;

    Button favoritesButton;
    Button rateButton;
    Button clearDataButton;

    /**
     * Wipes the app's stored data. On API 19 and above it asks ActivityManager to clear the user
     * data, which also ends the app's process; on older releases it runs the package manager's
     * clear shell command for this package. Any exception is only printed, so a failed wipe leaves
     * the screen open and tells the user nothing.
     */
    private void clearAppData() {
        try {
            // clearing app data
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                am.clearApplicationUserData(); // note: it has a return value!
            } else {
                String packageName = getApplicationContext().getPackageName();
                Runtime runtime = Runtime.getRuntime();
                runtime.exec("pm clear "+packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_problem);
        PrefsHelper.getPrefs(this);

        favoritesManager = new FavoritesDatabase(this);
        dialogHelper = new AlertHelper();

        favoritesButton = findViewById(R.id.fix_button_1);
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset runs before the alert is built, so the confirmation appears only after
                // resetFavorites has returned.
                favoritesManager.resetFavorites();
                dialogHelper.showAlert(ProblemFragment.this, "تم حل مشكلة قسم المفضلة", "تم اعادة ضبط المفضلة يمكنكم الآن اعادة اضافة مفضلاتك الى القسم", false);
            }
        });

        rateButton = findViewById(R.id.fix_button_3);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW with a web URL lets the system choose the handler, which is either
                // the store app or a browser.
                goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.free.vpn.super.hotspot.open"));
                startActivity(goToMarket);
            }
        });

        // Data is wiped only from the dialog's positive button. The negative button, or a back
        // press on the cancelable dialog, just dismisses it and leaves the data alone.
        clearDataButton = findViewById(R.id.fix_button_2);
        clearDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProblemFragment.this, R.style.AppTheme_Dark_Dialog);
                builder.setTitle("مسح بيانات التطبيق");
                builder.setMessage("التطبيق سيتم اغلاقه مباشرة بعد موافقتك على هذه العملية ويجب عليك اعادة فتحه مرة أخرى حيث سيكون قد تم مسح جميع بيانات التطبيق من مفضلة ومعلومات مشاهدة الحلقات وسيعود التطبيق كما لو انك قمت بتحميله من جديد كأول مرة للاستخدام")
                        .setCancelable(true)
                        .setPositiveButton("مسح بيانات التطبيق", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                clearAppData();
                            }
                        })
                        .setNegativeButton("ليس الآن", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });


        // Ad setup is wrapped so that a failure while creating the manager or loading the banner
        // leaves the rest of the screen working.
        try {
            adManager = new AdManager();
            // load the banner into admob_layout
            RelativeLayout v = findViewById(R.id.admob_layout);
            adManager.loadBanner(ProblemFragment.this, v);
        } catch (Exception ignored) {
        }

        toolbar = findViewById(R.id.toolbar);
        collapsingToolbar =
                findViewById(R.id.collapsing_toolbar_layout);
        // The same typeface is applied to both the expanded and collapsed title states, so the
        // title keeps one font while the app bar collapses.
        Typeface fontFace = Typeface.createFromAsset(getAssets(),
                "Hacen.ttf");
        collapsingToolbar.setExpandedTitleTypeface(fontFace);
        collapsingToolbar.setCollapsedTitleTypeface(fontFace);
        collapsingToolbar.setCollapsedTitleGravity(Gravity.LEFT);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar_ask);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar_ask);
        toolbar.setTitle("مشاكل وحلول");

        // setSupportActionBar must run before the getSupportActionBar calls below, or they would
        // not configure this toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the back menu and keeps a reference to it in the menu field.
        getMenuInflater().inflate(R.menu.main_back, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in onCreate. It is handled as a back press, so this
        // screen closes to the previous one; any other item gets the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 786 is handled. A first grant result of 0, the value of
        // PERMISSION_GRANTED, shows a toast, while a denial or any other code gives no feedback.
        switch (requestCode) {
            case 786: {
                if (grantResults[0] == 0) {
                    // permission granted
                    Toast.makeText(ProblemFragment.this, "Permission granted", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
