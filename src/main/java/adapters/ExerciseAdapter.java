/*
 * Gives MixedListAdapter each ExerciseItem's getNameAr as the title and its primary muscles as the
 * info, so the default search matches on both. The image is resolved against host.
 */
package adapters;

import android.app.Activity;

import java.util.List;

import listing.ListEntry;
import models.ExerciseItem;

/** The exercises of ExercisesListActivity. */
public class ExerciseAdapter extends adapters.MixedListAdapter<ExerciseItem> {

    public ExerciseAdapter(Activity activity, int rowLayout, String host, List<?> items, List<ListEntry> mixed) {
        super(activity, rowLayout, host, mixed);
    }

    @Override
    protected String title(ExerciseItem item) {
        return item.getNameAr();
    }

    @Override
    protected String info(ExerciseItem item) {
        return item.getPrimaryMuscles();
    }

    @Override
    protected String image(ExerciseItem item) {
        return item.getImage();
    }
}
