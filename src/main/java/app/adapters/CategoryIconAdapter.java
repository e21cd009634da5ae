/*
 * Fills list rows with a title and an icon for each IconItem, and narrows the shown rows with a
 * text filter. The adapter keeps two lists: the caller's list, which ArrayAdapter draws from, and
 * a copy taken at construction. filter rebuilds the first list from the copy and then notifies the
 * view, and getView binds whichever items remain. Icons whose file name is one of a fixed set of
 * names come from bundled drawables through GenreIconAdapter.bundledIcon; any other url is loaded
 * over the network with Picasso.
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

import models.IconItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CategoryIconAdapter extends ArrayAdapter<IconItem> {

    /**
     * The same list object is handed to the ArrayAdapter superclass, so clearing and refilling it
     * here changes what the list shows.
     */
    private List<IconItem> items;
    private Activity activity;
    private int layoutId;

    private IconItem currentItem;
    /**
     * Snapshot of the items at construction. filter always rebuilds from it, so items added to the
     * caller's list later are never searched.
     */
    private ArrayList<IconItem> allItems;

    public CategoryIconAdapter(Activity activity, int resource,  List<IconItem> items) {
        super(activity, resource, items);
        this.activity = activity;
        this.layoutId = resource;
        this.items = items;


        allItems = new ArrayList<IconItem>();
        allItems.addAll(items);
    }

     /**
      * Matches any part of the title, ignoring case in the default locale. An empty query restores
      * every snapshot item. Example: "dra" keeps "Drama" and "K-Drama" in their snapshot order.
      */
     public void filter(String strSearch) {
        strSearch = strSearch.toLowerCase(Locale.getDefault());
        items.clear();
       if (strSearch.length() == 0) {
              items.addAll(allItems);
       }
       else
       {
         for (IconItem wn : allItems) {
            if (wn.getTitle().toLowerCase(Locale.getDefault()).contains(strSearch)) {
                 items.add(wn);
            }
       }
        }
        notifyDataSetChanged();
     }


    public class ViewHolder {
        public ImageView icon;
        public TextView title;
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

        // A recycled row asked for a position past the end, as can happen just after filter
        // shrinks the list, is returned without binding.
        if (items == null || position+1 > items.size()) {
            return rowView;
        }

        currentItem = items.get(position);
        viewHolder.title = (TextView) rowView.findViewById(R.id.txt_main);
        viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon_main);

        viewHolder.title.setText(currentItem.getTitle());

          String postImage = currentItem.getIconUrl();

                // An empty icon url hides the image view. A non-empty one shows it and then gets
                // either a bundled icon or a download.
                if(!postImage.equals("") ) {
                    viewHolder.icon.setVisibility(View.VISIBLE);

                    try {
                        // A url with no slash sets no image in this branch.
                        if (postImage.contains("/")) {
                            // file name without extension, matched against the bundled icons
                            String imagesCategieals = postImage.substring(postImage.lastIndexOf("/") + 1);
                            if (imagesCategieals.contains(".")) {
                                imagesCategieals = imagesCategieals.substring(0, imagesCategieals.lastIndexOf("."));
                            }

                            // The commas on both sides force a whole-name match. For example,
                            // ".../turkey_icon.png" gives "turkey_icon", which is found, while a
                            // bare "turkey" is not found. GenreIconAdapter.bundledIcon gives each listed name its icon.
                            if (",anime,books,cinema,drama,games,live,programs,songs,sport,youtubs,turkey_icon,koria_icon,india_icon,foreign_icon,maxico_icon,arab_icon,syria_icon,egypt_icon,".contains("," + imagesCategieals + ",")) {

                                viewHolder.icon.setImageResource(GenreIconAdapter.bundledIcon(imagesCategieals));

                            } else
                                com.squareup.picasso.Picasso.get().load(postImage).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(viewHolder.icon);

                        }
                    }catch (Exception e){
                        // Any exception while picking the bundled icon falls back to loading the
                        // url itself, with the launcher icon as placeholder and error image.
                        com.squareup.picasso.Picasso.get().load(postImage).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(viewHolder.icon);
                    }

                }else {
                    viewHolder.icon.setVisibility(View.GONE);
                }

         return rowView;
    }

}
