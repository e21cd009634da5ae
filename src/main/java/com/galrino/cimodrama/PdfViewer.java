/*
 * Shows a PDF fetched from the URL passed in the intent's "id" extra. onCreate starts a background
 * task that opens the connection and returns a buffered stream. The UI-thread callbacks show the
 * progress bar, then either hand the stream to the PDF view or report failure, and hide the bar
 * once loading ends. Banner and interstitial ads are set up alongside, and any error from that
 * setup is dropped.
 */
package com.galrino.cimodrama;

import app.util.AdManager;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PdfViewer extends AppCompatActivity {
    ProgressBar progressBar;
    PDFView pdfView ;
    AdManager adHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfviewer_activity);
        progressBar = (ProgressBar)findViewById(R.id.progressBar1);

        // The task below reads this extra as a URL string.
        String chapterFromBrowser = getIntent().getStringExtra("id");

        pdfView = (PDFView) findViewById(R.id.pdfView);
        // The download starts before ad setup, and a new task runs on every onCreate.
        new PdfLoadTask().execute(chapterFromBrowser);


        try{
            adHelper = new AdManager();
            RelativeLayout ll = (RelativeLayout) findViewById(R.id.admob_layout);
            adHelper.loadBanner(this, ll);
            adHelper.loadInterstitial(this);
        }catch (Exception ed){

        }

    }

    /**
     * Returns an open stream only for HTTP 200. Any other status, or an IOException, yields null,
     * which onPostExecute reports instead of handing it to the viewer.
     */
    class PdfLoadTask extends AsyncTask<String, Void, InputStream> {
        @Override
        protected InputStream doInBackground(String... strings) {
            InputStream inputStream = null;
            try {
                URL url = new URL(strings[0]);
                // The connection is wrapped by Firebase Performance so the request is measured.
                // The status check below is what triggers the actual request.
                HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                if (httpURLConnection.getResponseCode() == 200) {
                    inputStream = new BufferedInputStream(httpURLConnection.getInputStream());  }  }
            catch (IOException e) {  return null; }

            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            if (inputStream == null) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(PdfViewer.this, "Unable to load the document", Toast.LENGTH_SHORT).show();
                return;
            }
            // The progress bar stays visible until the callback passed to onLoad fires.
            pdfView.fromStream(inputStream)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            progressBar.setVisibility(View.GONE);
                        }
                    })
                    .load();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the bar shows for the whole
            // download.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
