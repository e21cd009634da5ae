/*
 * Overrides MixedListAdapter's row drawing and search for CookingItem rows, writing into the
 * allvideos_lsv_item views instead of the default row views.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.util.ImageUtils;
import com.galrino.cimodrama.R;

import java.util.List;
import java.util.Locale;

import listing.ListEntry;
import models.CookingItem;

/**
 * Cooking categories and recipes (Q_MainCookingActivity, the recipe tabs): image and title per
 * row (allvideos_lsv_item), native ads between them. filter() narrows the screen's list of rows,
 * which the screen indexes its taps by, to the titles that hold the text.
 */
public class ItemAdapter extends MixedListAdapter<CookingItem> {

    public ItemAdapter(Activity activity, int layout, String baseUrl, List<CookingItem> items, List<ListEntry> entries) {
        super(activity, layout, baseUrl, entries);
    }

    @Override
    protected String title(CookingItem item) {
        return item.getTitle();
    }

    @Override
    protected String image(CookingItem item) {
        return item.getImage();
    }

    @Override
    protected boolean matches(CookingItem item, String text) {
        // Searches the title only, with both sides lowered in the default locale; for example,
        // "Rice" matches "ric". Unlike the base matches, info is not searched.
        return item.getTitle().toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault()));
    }

    @Override
    protected void bind(View row, CookingItem item) {
        ((TextView) row.findViewById(R.id.txt_allvideos_categty)).setText(item.getTitle());
        // imageUrl joins a relative image path to baseUrl before loading, and top_background is
        // the drawable passed along with it.
        ImageUtils.loadImageSmart(imageUrl(item), (ImageView) row.findViewById(R.id.img_icn), R.drawable.top_background);
    }
}
