/*
 * Binds ControlItem rows to a title and an icon. When the icon url's file name is a known genre or
 * country name it uses a bundled drawable; otherwise it downloads the url with Picasso. Unlike
 * CategoryIconAdapter it has no filter, and its name list holds bare country names such as
 * "turkey". bundledIcon, which CategoryIconAdapter also calls, maps a name to its drawable by the
 * first keyword the name contains.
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

import models.ControlItem;

import java.util.ArrayList;
import java.util.List;

public class GenreIconAdapter extends ArrayAdapter<ControlItem> {

        private List<ControlItem> items;
        private Activity activity;
        private int layoutId;

        private ControlItem currentItem;
        /**
         * Copy of the items made at construction; nothing shown here reads it.
         */
        private ArrayList<ControlItem> allItems;

        public GenreIconAdapter(Activity activity, int resource,  List<ControlItem> items) {
            super(activity, resource, items);
            this.activity = activity;
            this.layoutId = resource;
            this.items = items;

            allItems = new ArrayList<ControlItem>();
            allItems.addAll(items);
        }


        public class ViewHolder{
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

            // A position beyond the list size returns the row without binding.
            if (items == null || position+1 > items.size()) {
                return rowView;
            }

            currentItem = items.get(position);
            viewHolder.title = (TextView) rowView.findViewById(R.id.txt_main);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon_main);

            viewHolder.title.setText(currentItem.getTitle());


            String postImage = currentItem.getIconUrl();

            // An empty url hides the icon with GONE, which also frees its space in the row.
            if(!postImage.equals("") ) {
                viewHolder.icon.setVisibility(View.VISIBLE);
                try {

                    // The file name is taken after the last slash and cut at its last dot. So
                    // ".../sport.png" gives "sport" and ".../a.b.png" gives "a.b". A url without a
                    // slash sets no image here.
                    if (postImage.contains("/")) {
                        // file name without extension, matched against the bundled icons
                        String imagesCategieals = postImage.substring(postImage.lastIndexOf("/") + 1);
                        if (imagesCategieals.contains(".")) {
                            imagesCategieals = imagesCategieals.substring(0, imagesCategieals.lastIndexOf("."));
                        }

                        // The commas on both sides make this a whole-name test: "sport" matches,
                        // but "sports" or "port" does not. Example: ".../egypt.png" gives "egypt",
                        // which bundledIcon maps to egypt_icon.
                        if (",anime,books,cinema,drama,games,live,programs,songs,sport,youtubs,turkey,koria,india,foreign,maxico,arab,syria,egypt,".contains("," + imagesCategieals + ",")) {
                            if (",anime,books,cinema,drama,games,live,programs,songs,sport,youtubs,turkey,koria,india,foreign,maxico,arab,syria,egypt,".contains("," + imagesCategieals + ",")) {

                                // Each listed name has its bundled icon; a country's is <name>_icon.
                                viewHolder.icon.setImageResource(bundledIcon(imagesCategieals));
                            }
                        } else com.squareup.picasso.Picasso.get().load(postImage).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(viewHolder.icon);
                    }
                }catch (Exception e){ com.squareup.picasso.Picasso.get().load(postImage).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(viewHolder.icon);}

            }else {
                viewHolder.icon.setVisibility(View.GONE);
            }

            return rowView;
        }

    /**
     * The bundled icon of a listed name (a genre, or a country with or without "_icon"), or 0 for
     * a name that holds none of them. Both icon adapters call it after their list check.
     */
    static int bundledIcon(String imagesCategieals) {
        // The tests run in this order and the first hit wins, since each one uses contains.
        // Example: "koria_icon" fails the ten genre tests and the "turkey" test, then returns
        // koria_icon. "arab" is caught only by the seventeenth test.
        if (imagesCategieals.contains("drama")) {
            return R.drawable.drama;
        } else if (imagesCategieals.contains("anime")) {
            return R.drawable.anime;
        } else if (imagesCategieals.contains("cinema")) {
            return R.drawable.cinema;
        } else if (imagesCategieals.contains("youtubs")) {
            return R.drawable.youtubs;
        } else if (imagesCategieals.contains("sport")) {
            return R.drawable.sport;
        } else if (imagesCategieals.contains("books")) {
            return R.drawable.books;
        } else if (imagesCategieals.contains("programs")) {
            return R.drawable.programs;
        } else if (imagesCategieals.contains("games")) {
            return R.drawable.games;
        } else if (imagesCategieals.contains("live")) {
            return R.drawable.live;
        } else if (imagesCategieals.contains("songs")) {
            return R.drawable.songs;
        } else if (imagesCategieals.contains("turkey")) {
            return R.drawable.turkey_icon;
        } else if (imagesCategieals.contains("koria")) {
            return R.drawable.koria_icon;
        } else if (imagesCategieals.contains("syria")) {
            return R.drawable.syria_icon;
        } else if (imagesCategieals.contains("maxico")) {
            return R.drawable.maxico_icon;
        } else if (imagesCategieals.contains("egypt")) {
            return R.drawable.egypt_icon;
        } else if (imagesCategieals.contains("foreign")) {
            return R.drawable.foreign_icon;
        } else if (imagesCategieals.contains("arab")) {
            return R.drawable.arab_icon;
        } else if (imagesCategieals.contains("india")) {
            return R.drawable.india_icon;
        }
        // Reached by names that contain none of the keywords.
        return 0;
    }

}
