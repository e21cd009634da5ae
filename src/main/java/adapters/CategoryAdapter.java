/*
 * Gives MixedListAdapter each CategoryInfo's name and picture with an empty host, so the picture
 * string is used as given.
 */
package adapters;

import android.app.Activity;

import java.util.List;

import models.CategoryInfo;

/** The news categories (NewsMainActivity): name and image per row, native ads between them. */
public class CategoryAdapter extends MixedListAdapter<CategoryInfo> {

    public CategoryAdapter(Activity activity, int layout, List categories, List entries) {
        super(activity, layout, "", entries);
    }

    @Override
    protected String title(CategoryInfo item) {
        return item.getName();
    }

    @Override
    protected String image(CategoryInfo item) {
        // Falls back to the icon when the image is empty. getImage must not be null here.
        return item.getImage().isEmpty() ? item.getIcon() : item.getImage();
    }
}
