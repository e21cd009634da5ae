/*
 * Shows one text item: it reads a position and an image URL from the launching Intent, loads the
 * image with Picasso, then fetches JSON for that position on a background task and fills the
 * title, date and description views. ContentLoadTask shows a progress dialog before the request
 * and hides it when the result arrives. It stores the parsed fields in the activity so the share
 * menu can reuse them. The shared text therefore reflects whatever the last successful load set.
 */
package com.galrino.cimodrama;

import app.util.AdManager;
import app.util.AppConfig;
import app.util.AppLauncher;
import androidx.appcompat.app.AppCompatActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Q_TxtPlay extends AppCompatActivity {

    Toolbar toolbar;
    ImageView imageView;
    TextView titleView;
    TextView datelView;
    TextView  descView;
    /**
     * Assigned only in onPostExecute after parsing; the share action reads them, so they stay null
     * until a load succeeds.
     */
    String description, title, date;
    private Menu menu;

    /**
     * Created and shown in onPreExecute, then hidden in onPostExecute of the same load.
     */
    public static ProgressDialog progressDialog;
    AdManager adManager;

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.txtplay);

        toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(AppConfig.selectedTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Records in shared AppConfig state that a detail screen is open.
        AppConfig.detailOpened = true;
        // Any exception while loading the banner is swallowed, so the screen still opens without
        // an ad.
        try{
        adManager = new AdManager();
        RelativeLayout ad = findViewById(R.id.admob_layout);
        adManager.loadBanner(this,  ad);}catch (Exception e){}
        titleView = findViewById(R.id.titletext);        descView = findViewById(R.id.text_desc);

        datelView = findViewById(R.id.text_date);

        imageView = findViewById(R.id.imgview);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        Intent intent = getIntent();
        // Falls back to 0 when the extra is absent; the value becomes the id query parameter of
        // the request.
        int vid = intent.getIntExtra("POSITION", 0);
        String URL = intent.getStringExtra("article_img");

        // An empty URL skips the image request and leaves the layout's own image; both placeholder
        // and error use image_vid.
        if (!URL.equals(""))
            Picasso.get()
                    .load(URL)
                    .placeholder(R.drawable.image_vid)
                    .error(R.drawable.image_vid)
                    .into( imageView);


        String dlURL = Main0Activity.baseUrl;
        ContentLoadTask connect = new ContentLoadTask();
        // With POSITION 5 the request goes to the base URL followed by "/arabic/api_txt.php?id=5".
        new ContentLoadTask().execute(dlURL + "/arabic/api_txt.php?id=" + vid);
    }

    private class ContentLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread; onPostExecute checks the returned text for null and empty
            // before parsing.
            return AppLauncher.loadWithMirrorFallback(strings[0]);
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            // Hidden before any check so the dialog goes away whether or not the response is
            // usable.
            progressDialog.hide();
            if (jsonStr != null && jsonStr.length() != 0) {

                    try
                    {

                        JSONObject jsonObj = new JSONObject(jsonStr);

                        // Only element 0 of "HDvideo" is read; a missing key or field throws
                        // JSONException, caught below, and the views keep their previous text.
                        JSONArray videos = jsonObj.getJSONArray("HDvideo");

                            JSONObject c = videos.getJSONObject(0);

                            description = c.getString("text");
                            title = c.getString("title");
                            date = c.getString("date");

                                descView.setText( description );

                                titleView.setText( title);

                                datelView.setText( date);




                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
            } else {
                // Reached for a null or empty response; a fixed message is shown instead of
                // content.
                showToast("هناك مشكلة بجودة اتصالك بالانترنيت يرجى التأكد من جودة اتصالك");}


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(Q_TxtPlay.this, R.style.AppTheme_Dark_Dialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(Q_TxtPlay.this.getResources().getString(R.string.please_wait));
            progressDialog.show();
        }

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.


        getMenuInflater().inflate(R.menu.video_menu, menu);
        this.menu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        int id = item.getItemId();
        if (id == R.id.menu_share) {


            String link1 = getString(R.string.share_text1);
            String link2 = getString(R.string.share_text2);

            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            // Example: title "A" and description "B" give "A : ", a newline, "B", a newline and
            // space, then share_text1, shareLink1, share_text2 and shareLink2 joined with no
            // separators.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, title + " : \n" + description + "\n " + link1 + AppConfig.shareLink1 + link2 + AppConfig.shareLink2 );
            sharingIntent.setType("text/plain");
            startActivity(sharingIntent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
