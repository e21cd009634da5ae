/*
 * Lists every regular file found in two storage folders and opens the tapped one in a viewer
 * chosen by its path. onCreate fills files and the row names in the same order, so a row position
 * indexes files directly.
 */
package com.example.download.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galrino.cimodrama.PdfViewer;
import com.galrino.cimodrama.R;
import com.galrino.cimodrama.VideoViewBuffer;
import com.galrino.cimodrama.X_PlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The downloaded files: those the download screens saved in the public Downloads folder and in the
 * older "cimodrama" folder. A tap opens the file as Download_normal opens a finished download
 * (video player for .mp4, PDF viewer for .pdf, the buffering player otherwise).
 */
public class DownloadsActivity extends AppCompatActivity {

    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        setTitle("التنزيلات");
        File[] dirs = {Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                new File(Environment.getExternalStorageDirectory(), "cimodrama")};
        List<String> names = new ArrayList<>();
        for (File dir : dirs) {
            // listFiles returns null for a missing or unreadable folder, which is then skipped;
            // the filter leaves out subfolders.
            File[] found = dir.listFiles(File::isFile);
            if (found == null) continue;
            // Files are ordered by path within each folder, and all Downloads files come before
            // the cimodrama ones.
            Arrays.sort(found);
            for (File f : found) {
                files.add(f);
                names.add(f.getName());
            }
        }
        ListView list = findViewById(R.id.lv_downloads);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        ((TextView) findViewById(R.id.txt_downloads_empty)).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
        list.setOnItemClickListener((parent, row, position, id) -> {
            String path = files.get(position).getAbsolutePath();
            // The test is contains, not a suffix check, so "a.mp4.txt" still opens in
            // X_PlayerActivity. Anything with neither .mp4 nor .pdf goes to VideoViewBuffer.
            Class<?> screen = path.contains(".mp4") ? X_PlayerActivity.class
                    : path.contains(".pdf") ? PdfViewer.class : VideoViewBuffer.class;
            // Every viewer receives the absolute path under the "id" extra.
            startActivity(new Intent(this, screen).putExtra("id", path));
        });
    }
}
