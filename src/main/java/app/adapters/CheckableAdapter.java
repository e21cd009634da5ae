/*
 * Shows each FavouriteItem as a label with a check mark, and narrows the rows with a title filter.
 * The mark is visible only when the item reports itself checked. filter rebuilds the list the
 * adapter draws from out of a copy taken at construction, then asks the view to redraw.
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

import models.FavouriteItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CheckableAdapter extends ArrayAdapter<FavouriteItem> {

    /**
     * The list the superclass displays; filter changes it in place.
     */
    private List<FavouriteItem> items;
    private Activity activity;
    private int layoutId;

    private FavouriteItem currentItem;
    private ArrayList<FavouriteItem> allItems;

    public CheckableAdapter(Activity activity, int resource,  List<FavouriteItem> items, int flag) {
        super(activity, resource, items);
        this.activity = activity;
        this.layoutId = resource;
        this.items = items;

        allItems = new ArrayList<FavouriteItem>();
        allItems.addAll(items);
    }


     /**
      * An empty query brings back all items. Otherwise only titles that contain the lowercased
      * query stay, so "fav" keeps "My Favs".
      */
     public void filter(String strSearch) {

        strSearch = strSearch.toLowerCase(Locale.getDefault());
        items.clear();
        if (strSearch.length() == 0) {
            items.addAll(allItems);
        }
        else
        {
            for (FavouriteItem wn : allItems) {
                if (wn.getTitle().toLowerCase(Locale.getDefault()).contains(strSearch)) {
                    items.add(wn);
                }
            }
        }
        notifyDataSetChanged();
     }



    public class ViewHolder
    {
        public ImageView checkIcon;
        public TextView label;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder = null;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(layoutId, null);

            viewHolder = new ViewHolder();
            rowView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // A position beyond the current list size returns the row unbound.
        if (items == null || position+1 > items.size()) {
            return rowView;
        }

        currentItem = (FavouriteItem)items.get(position);
        viewHolder.label = (TextView) rowView.findViewById(R.id.text);
        viewHolder.checkIcon = (ImageView) rowView.findViewById(R.id.img_show);

          viewHolder.checkIcon.setVisibility(View.INVISIBLE);
          viewHolder.label.setText(currentItem.getTitle());


        // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift
        // between checked and unchecked items.
        if(currentItem.isChecked()) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        }else
            viewHolder.checkIcon.setVisibility(View.INVISIBLE);


         return rowView;
    }

}
