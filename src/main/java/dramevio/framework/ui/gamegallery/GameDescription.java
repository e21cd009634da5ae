/*
 * A database record for one game file: its name, absolute path and checksum, an optional link to
 * the archive that holds it, and counters for insertion time, last play time and run count.
 * Equality and ordering rest only on the checksum, so two entries with different paths but the
 * same checksum are equal. Display helpers derive a cleaned name and a lowercase sort key, both
 * cached on first use, and a drawable id found by rewriting known titles into resource names.
 */
package dramevio.framework.ui.gamegallery;

import android.content.Context;

import utils.DeviceCheck;
import db.DatabaseField;
import db.DatabaseTable;

import java.io.File;
import java.io.Serializable;

@DatabaseTable
public class GameDescription implements Serializable, Comparable<GameDescription> {
	private static final long serialVersionUID = -4166819653487858374L;
	// internal database id
	@DatabaseField(isPrimaryKey = true)
	public long _id;
	@DatabaseField
	public String name = "";
	@DatabaseField
	public String path = "";
	@DatabaseField
	public String checksum = "";
	/** FK to ZipRomFile if any */
	@DatabaseField
	public long zipfile_id = -1;
	@DatabaseField
	public long inserTime = 0;
	@DatabaseField
	public long lastGameTime = 0;
	@DatabaseField
	public int runCount = 0;

	// internal
	private String cleanNameCache = null;
	private String sortNameCache = null;

	public GameDescription() {
	}

	/**
	 * The checksum is stored as given; nothing is computed here.
	 */
	public GameDescription(String name, String path, String c) {
		this.name = name;
		this.path = path;
		this.checksum = c;
	}

	/** this constructor will also compute the checksum of the file */
	public GameDescription(File f) {
		// Name and path are set through the other constructor first; the empty checksum is then
		// replaced by one computed from the file.
		this(f, "");
		this.checksum = DeviceCheck.computeChecksum(f);
	}

	public GameDescription(File f, String c) {
		this.name = f.getName();
		this.path = f.getAbsolutePath();
		this.checksum = c;
	}

	@Override
	public int compareTo(GameDescription other) {
		// Checksums are compared as strings, which matches equals, so sorting groups identical
		// files together.
		return this.checksum.compareTo(other.checksum);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		if (!(o instanceof GameDescription)) return false;
		GameDescription g = (GameDescription) o;
		// An entry whose checksum is null is never equal to anything, not even to another entry
		// with a null checksum.
		if (g.checksum == null) return false;
		return checksum.equals(g.checksum);
	}

	public String getCleanName() {
		if (cleanNameCache == null) {
			String cleanName = DeviceCheck.normalizeName(name);
			// If the normalized name still holds a '/', only the last part is kept; for example
			// "roms/Contra" becomes "Contra".
			int lastIndexOf = cleanName.lastIndexOf('/');
			if (lastIndexOf != -1) cleanName = cleanName.substring(lastIndexOf + 1);
			cleanNameCache = cleanName;
		}
		return cleanNameCache;
	}

	public int getIcon(Context ctx, String cleanName) {
		try {
			// Each replace rewrites a substring, so a lookup works only when the whole cleaned
			// name turns into a drawable name. For example "Contra" becomes "contra", but "Contra
			// (USA)" becomes "contra (USA)" and finds no drawable.
			cleanName = cleanName.replace("Excitebike", "excitebike")
					.replace("F-1 Race", "f1_race")
					.replace("Rad Racer", "rad_racer")
					.replace("Road Fighter", "road_fighter")
					.replace("Lunar Pool", "lunar_pool")
					.replace("Tennis", "tennis")
					.replace("Soccer", "soccer")
					.replace("Circus", "circus")
					.replace("Tetris", "tetris")
					.replace("Galaxian", "galaxian")
					.replace("Flipull", "flipull")
					.replace("Pinball", "pinball")
					.replace("Pac-Man", "pac_man")
					.replace("Binary Land", "binary_land")
					.replace("Tiny Toon Adventures", "tiny_toon_adventures")
					.replace("Mickey Mouse", "mickey_mouse")
					.replace("Snow Brothers", "snow_brothers")
					.replace("Mappy", "mappy")
					.replace("Galg", "galg")
					.replace("Kirby's Adventure", "kirbys_adventure")
					.replace("Legend of Pokemon", "legend_of_pokemon")
					.replace("Nuts & Milk", "buts_and_milk")
					.replace("Balloon Fight", "balloon_fight")
					.replace("Bomberman", "bomberman")
					.replace("Chip 'n Dale - Rescue Rangers", "chip_dale")
					.replace("Yie Ar Kung-Fu", "yie_ar_kung_fu")
					.replace("Kung Fu", "kunk_fu")
					.replace("Mike Tyson's Punch-Out", "mike_tysons_punch_out")
					.replace("Donkey Kong", "donkey_kong")
					.replace("Tank 1990", "tank90")
					.replace("Mighty Final Fight", "mighty_final_fight")
					.replace("Lode Runner", "lode_runner")
					.replace("Captain America and the Avengers", "captain_america_and_the_avengers")
					.replace("Castlevania", "castlevania")
					.replace("Zelda - The Legend Of Zelda", "the_legend_of_zelda")
					.replace("Mega Man", "mega_man")
					.replace("Aladdin", "aladdin")
					.replace("Double Dragon 2", "double_dragon2")
					.replace("Ninja Gaiden", "ninja_gaiden")
					.replace("Popeye", "popeye")
					.replace("Flintstones", "the_flinstones")
					.replace("Contra", "contra")
					.replace("Super C", "super_c")
					.replace("The Legend of Kage", "the_legend_of_kage")
					.replace("Hudson's Adventure Island", "hudsons_adventure_island")
					.replace("Dr Mario", "dr_mario")
					.replace("Super Mario World", "super_mario_world")
					.replace("Super Mario Bros 3", "super_mario_bros_3")
					.replace("Super Mario Bros 2", "super_mario_bros_2")
					.replace("Super Mario Bros 1", "super_mario_bros")
					.replace("Chessmaster", "chessmaster")
					.replace("Battle Chess", "battle_chess");

			// getIdentifier returns 0 when no drawable has that name, so an unlisted title yields
			// 0, not the fallback below.
			int resourceId = ctx.getResources().getIdentifier(cleanName, "drawable", ctx.getPackageName());
			return resourceId;
		}
		catch (Exception e) {
			// The fallback drawable is used only when an exception is thrown, such as a null
			// cleanName failing at the first replace.
			int resourceId = ctx.getResources().getIdentifier("game_item_small_bck", "drawable", ctx.getPackageName());
			return resourceId;
		}
	}

	public String getSortName() {
		// The lowercase form gives case-insensitive ordering, so "contra" and "Contra" sort
		// together.
		if (sortNameCache == null) sortNameCache = getCleanName().toLowerCase();
		return sortNameCache;
	}

	public boolean isInArchive() {
		return zipfile_id != -1;
	}

	@Override
	public String toString() {
		// Gives text such as "Contra abc zipId:-1" for a game that is not in an archive.
		return name + " " + checksum + " zipId:" + zipfile_id;
	}
}
