/*
 * A database record for an archive: its path, a hash, and the games inside it, linked back through
 * each game's zipfile_id column.
 */
package dramevio.framework.ui.gamegallery;

import db.DatabaseField;
import db.DatabaseForeignColumn;
import db.DatabaseTable;

import java.io.File;
import java.util.ArrayList;

@DatabaseTable
public class ZipRomFile {
	public static String computeZipHash(File file) {
		// Hashes the string "absolutePath-length", so the hash changes when the file moves or
		// changes size.
		return "" + file.getAbsolutePath().concat("-" + file.length()).hashCode();
	}

	@DatabaseField(isPrimaryKey = true)
	public long _id;
	@DatabaseField
	public String path;
	@DatabaseField
	public String hash;
	@DatabaseForeignColumn(columnName = "zipfile_id")
	public ArrayList<GameDescription> games = new ArrayList<>();
}
