/*
 * Gives read-only access to a database bundled in the app's assets. getDatabase copies the asset
 * into the database directory only when the target file is missing; otherwise it opens the
 * existing copy. An updated asset therefore does not replace a copy already on disk.
 */
package app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetDatabaseOpener {
    private Context context;

    public AssetDatabaseOpener(Context context) {
        this.context = context;
    }

    private void copyAssetDatabase(File destinationFile) throws IOException {
        // Open your local db as the input stream
        InputStream myInput = context.getAssets().open("football_db.db");

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(destinationFile);

        // transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;

        // read returns -1 at end of stream, which ends the loop. The 1024-byte buffer moves the
        // asset in chunks, e.g. 2500 bytes as 1024, 1024 and 452.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    public SQLiteDatabase getDatabase() {
        File outFile = context.getDatabasePath("football_db.db");

        if (!outFile.exists()) {
            try {
                outFile.getParentFile().mkdirs();
                // Copying into a .tmp file and then renaming it means an interrupted copy leaves
                // no partial file under the real name. The exists check above therefore cannot
                // take a half-written database for a finished one.
                File tmpFile = new File(outFile.getPath() + ".tmp");
                copyAssetDatabase(tmpFile);
                if (!tmpFile.renameTo(outFile)) {
                    tmpFile.delete();
                    throw new IOException("Could not move copied database into place");
                }
            } catch (IOException e) {
                throw new RuntimeException("Error creating source database", e);
            }
        }

        return SQLiteDatabase.openDatabase(outFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

}
