/*
 * Lists matches in an ArrayAdapter and narrows them by a search on their names. The constructor
 * keeps the given list as the shown list and copies its entries into allItems, which holds the
 * full set. filter rebuilds the shown list from that copy and notifies the view. getView reuses
 * rows through an ItemViewHolder tag. It fills in the team names, type, date and an optional
 * category, and loads the logos with Picasso, falling back to a bundled drawable.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrino.cimodrama.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MatchSearchAdapter2 extends ArrayAdapter<app.models.Match> {

    private Activity activity;
    private int itemResource;
    private List<app.models.Match> items;
    /**
     * This is a snapshot of the entries given at construction. filter always searches it, and
     * later changes made directly to items do not reach it.
     */
    private ArrayList<app.models.Match> allItems;
    /**
     * This holds the match that getView bound last. It is written and read within the same call.
     */
    private app.models.Match currentItem;

    public MatchSearchAdapter2(Activity activity, int itemResource, List<app.models.Match> items) {
        super(activity, itemResource, items);
        this.activity = activity;
        this.itemResource = itemResource;
        this.items = items;
        allItems = new ArrayList<>();
        allItems.addAll(items);
    }

    public class ItemViewHolder {
        public TextView teamBName;
        public TextView teamAName;
        public TextView typeText;
        public TextView dateText;
        public TextView categoryText;
        public ImageView teamBLogo;
        public ImageView teamALogo;
        public ImageView categoryLogo;
        public RelativeLayout categoryLayout;
    }

    public void filter(String charText) {
        // Matching is a case-insensitive substring test on the match name, with the default locale
        // used for both sides, so "der" matches "Derby Cup". An empty query restores the full set.
        // items is cleared and refilled in place, so the change lands in the list the adapter was
        // built with.
        charText = charText.toLowerCase(Locale.getDefault());
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (app.models.Match item : allItems) {
                if (item.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder = null;
        // A new row is inflated only when there is no view to recycle. A recycled row already
        // carries its holder as its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(itemResource, null);
            viewHolder = new ItemViewHolder();
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ItemViewHolder) convertView.getTag();

        // This test is the same as position < items.size(). A position outside the current list
        // returns the row without binding it again.
        if (items != null && position + 1 <= items.size()) {
            currentItem = items.get(position);
            viewHolder.teamBName = (TextView) convertView.findViewById(R.id.team_b_name);
            viewHolder.teamAName = (TextView) convertView.findViewById(R.id.team_a_name);
            viewHolder.typeText = (TextView) convertView.findViewById(R.id.type_text);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.date_text);
            viewHolder.teamBLogo = (ImageView) convertView.findViewById(R.id.team_b_logo);
            viewHolder.teamALogo = (ImageView) convertView.findViewById(R.id.team_a_logo);
            viewHolder.categoryLogo = (ImageView) convertView.findViewById(R.id.cat_logo);
            viewHolder.categoryText = (TextView) convertView.findViewById(R.id.text_category);
            viewHolder.categoryLayout = (RelativeLayout) convertView.findViewById(R.id.layout_category);

            viewHolder.teamBName.setText(currentItem.getTeamBName());
            viewHolder.teamAName.setText(currentItem.getTeamAName());
            viewHolder.typeText.setText(currentItem.getType());
            viewHolder.dateText.setText(currentItem.getDate());

            // An empty category hides the whole category block; any other value shows its text and
            // logo.
            if (!currentItem.getCategory().equals("")) {
                viewHolder.categoryLayout.setVisibility(View.VISIBLE);
                viewHolder.categoryText.setText(currentItem.getCategory());

                String categoryLogo = currentItem.getCategoryLogo();
                // use the thumbnail variant of the category image
                if (categoryLogo.contains("/hi/")) {
                    // A full-size image path is rewritten to its thumbnail. Each "/hi/" becomes
                    // "/th/", and ".th" goes before the first extension found, checking jpg, then
                    // png, then jpeg: ".../hi/cup.png" becomes ".../th/cup.th.png". URLs without
                    // "/hi/" are loaded unchanged. An empty URL loads the bundled logo drawable,
                    // which is also the placeholder and error image.
                    categoryLogo = categoryLogo.replace("/hi/", "/th/");
                    if (categoryLogo.contains(".jpg")) {
                        categoryLogo = categoryLogo.replace(".jpg", ".th.jpg");
                    } else if (categoryLogo.contains(".png")) {
                        categoryLogo = categoryLogo.replace(".png", ".th.png");
                    } else if (categoryLogo.contains(".jpeg")) {
                        categoryLogo = categoryLogo.replace(".jpeg", ".th.jpeg");
                    }
                }

                (!categoryLogo.isEmpty() ? Picasso.get().load(categoryLogo) : Picasso.get().load(R.drawable.team_logo))
                        .placeholder(R.drawable.team_logo).error(R.drawable.team_logo).into(viewHolder.categoryLogo);

            } else
                viewHolder.categoryLayout.setVisibility(View.GONE);

            // A "#" in the name replaces the type text set above with the part before the first
            // "#", so "Cup#Final" shows "Cup". A name without "#" leaves the type text as it is.
            String name = currentItem.getName();

            if (name.contains("#")) {
                name = name.substring(0, name.indexOf("#"));
                viewHolder.typeText.setText(name);
            }

            // The team logos follow the same rule as the category logo: an empty URL loads the
            // bundled drawable, which also serves as the placeholder and error image.
            String teamBLogoUrl = currentItem.getTeamBLogo();
            String teamALogoUrl = currentItem.getTeamALogo();

            (!teamBLogoUrl.isEmpty() ? Picasso.get().load(teamBLogoUrl) : Picasso.get().load(R.drawable.team_logo))
                    .placeholder(R.drawable.team_logo).error(R.drawable.team_logo).into(viewHolder.teamBLogo);
            (!teamALogoUrl.isEmpty() ? Picasso.get().load(teamALogoUrl) : Picasso.get().load(R.drawable.team_logo))
                    .placeholder(R.drawable.team_logo).error(R.drawable.team_logo).into(viewHolder.teamALogo);

        }

        return convertView;
    }

}
