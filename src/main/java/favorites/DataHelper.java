/*
 * Wraps the inherited favourites query and delete, and turns each stored VideoItem into a
 * FavoriteItem for the screens that use that type.
 */
package favorites;

import android.content.Context;

import database.FavoritesDatabase;
import database.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites store under the names the Quran, podcast and Pro screens call: the main app's
 * favourites database (one file, one table), read back as FavoriteItem.
 */
public class DataHelper extends FavoritesDatabase {

    public DataHelper(Context context) {
        super(context);
    }

    /** The favourites with this id under this constant link. */
    public List<FavoriteItem> findFavorites(String id, String constantLink) {
        List<FavoriteItem> items = new ArrayList<FavoriteItem>();
        for (VideoItem v : query(id, constantLink)) {
            // reels is always passed as null here, so the favourites read through this method
            // never report a reels flag.
            items.add(new FavoriteItem(v.getKey(), v.getId(), v.getName(), v.getImageUrl(), v.getImageLink(),
                    v.getConstantLink(), v.getType(), v.getTypeIndex(), v.getDetailsLink(), v.getInfoKey(), null));
        }
        return items;
    }

    public void removeFavorite(FavoriteItem item) {
        delete(item);
    }
}
