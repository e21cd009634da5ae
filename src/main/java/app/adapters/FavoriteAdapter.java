/*
 * Shows items that can be marked as favourites in an AdapterView list, each row with a title and a
 * favourite icon that toggles the item's state. The list given to the constructor is both the
 * ArrayAdapter's backing list and the list that filter rewrites in place, while allItems is a
 * snapshot taken once at construction that filter refills from. Taps report adds and removals to
 * the FavouriteActions listener and flip the item's flag and icon right away, without waiting on
 * the listener.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrino.cimodrama.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import database.FavouriteActions;
import database.FavouriteRecord;
import models.FavouriteItem;

public class FavoriteAdapter extends ArrayAdapter<FavouriteItem> {

    private Activity       activity;
    private FavouriteItem item;
    private List<FavouriteItem> items;
    private int           layoutResId;
    private FavouriteActions    listener;
    /**
     * Copy of the items at construction; items added to the shared list later are not in it, so
     * the next filter call drops them.
     */
    private ArrayList<FavouriteItem> allItems;
    private String category;

    public FavoriteAdapter(Activity activity, int layoutResId, List<FavouriteItem> items, int pos, String category, FavouriteActions listener) {
        super(activity, layoutResId, items);
        this.activity    = activity;
        this.layoutResId = layoutResId;
        this.items       = items;
        allItems = new ArrayList<FavouriteItem>();
        allItems.addAll(items);
        this.listener = listener;
        this.category=category;

    }
    /**
     * Case-insensitive substring match on the title in the default locale, and an empty query
     * restores every snapshot item. For example "Ab" becomes "ab" and keeps a title such as
     * "Cabin". The list is cleared and refilled in place, so the ArrayAdapter sees the new
     * contents after notifyDataSetChanged.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (FavouriteItem nm : allItems) {
                if (nm.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(nm);
                }
            }
        }
        notifyDataSetChanged();
    }
    public View getView(final int position, View convertView,   ViewGroup parent) {
        View row = convertView;
        FavoriteViewHolder holder      = null;

        // A row is inflated only when no recycled view is offered, and its holder is stored as the
        // row's tag so reused rows skip the view lookups.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResId, null);
            holder        = new FavoriteViewHolder();
            holder.title  = (TextView) row.findViewById(R.id.text);
            holder.favButton = (ImageView) row.findViewById(R.id.img_fav);
            row.setTag(holder);
        } else {
            holder = (FavoriteViewHolder) row.getTag();
        }

        if (items != null ) {
            // A position past the end of the list returns the row unbound, so it keeps whatever
            // title and icon it last showed.
            if (position + 1 <= items.size()) {
                item = items.get(position);

                // The icon is set on both branches because a recycled row may still carry the
                // other state's icon.
                if (item.isFavourite()){
                    holder.favButton.setImageResource(R.drawable.ic_fav_hover);
                }
                else {
                    holder.favButton.setImageResource(R.drawable.ic_favourate);
                }

                final FavoriteViewHolder finalHolder = holder;
                holder.favButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The item is looked up by position at click time, so it reflects the list
                        // as it is then, not as it was when the row was bound. Adding sends title,
                        // category, id and URL; removing sends only the id.
                        if(!items.get(position).isFavourite()){
                            //send fav
                            listener.addFavourite(new FavouriteRecord(items.get(position).getTitle(),category,items.get(position).getId(),items.get(position).getUrl()));
                            finalHolder.favButton.setImageResource(R.drawable.ic_fav_hover);
                            items.get(position).setFavourite(true);
                        }
                        else {
                            //remove
                            listener.removeFavourite(new FavouriteRecord(items.get(position).getId()));
                            finalHolder.favButton.setImageResource(R.drawable.ic_favourate);
                            items.get(position).setFavourite(false);
                        }

                    }
                });

                holder.title.setText(item.getTitle());
            }
        }

        return row;
    }

    public class FavoriteViewHolder {

        public TextView title;
        public ImageView favButton;
    }}
