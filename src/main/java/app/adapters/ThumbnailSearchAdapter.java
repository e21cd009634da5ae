/*
 * Lists CategoryItem search results with a title and an image. It filters on a separate search
 * title after folding the Arabic alef forms in the query. filter rebuilds the adapter's backing
 * list from a copy made at construction and notifies the view. getView strips a query suffix from
 * the image url and rewrites it to a thumbnail form for some hosts or "/hi/" paths. When the item
 * has no usable url, it falls back to a thumbnail under baseUrl. Picasso then loads the result.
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

import models.CategoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ThumbnailSearchAdapter extends ArrayAdapter<CategoryItem> {

    private List<CategoryItem> items;
    private CategoryItem currentItem;
    private Activity activity;
    private int layoutId;
    private String baseUrl;
    /**
     * Snapshot of the items at construction, searched on every filter call.
     */
    private ArrayList<CategoryItem> allItems;

    public ThumbnailSearchAdapter(Activity activity, int layoutResourceId, String baseUrl,  List<CategoryItem> items) {
        super(activity, layoutResourceId, items);
        this.activity = activity;
        this.layoutId = layoutResourceId;
        this.baseUrl = baseUrl;
        this.items = items;



        allItems = new ArrayList<CategoryItem>();
        allItems.addAll(items);
    }


    /**
     * Exceptions, including one from a null query, are caught and ignored, in which case
     * notifyDataSetChanged is not called.
     */
    public void filter(String strSearch) {

        try{
            strSearch = strSearch.toLowerCase(Locale.getDefault());
            // fold the alef variants into a plain alef
            strSearch = strSearch.replace("\u0623", "\u0627");
            // Only the query is folded; the search title is just lowercased. So a title matches
            // only where it already holds the plain alef.
            strSearch = strSearch.replace("\u0625", "\u0627");
            strSearch = strSearch.replace("\u0622", "\u0627");

            items.clear();
        if (strSearch.length() == 0) {
            items.addAll(allItems);
        }
        else
        {
            for (CategoryItem wn : allItems) {
                // Rows display getTitle, but matching reads getSearchTitle. An empty query skips
                // this loop and restores the full snapshot.
                if (wn.getSearchTitle().toLowerCase(Locale.getDefault()).contains(strSearch)) {
                    items.add(wn);
                }
            }
        }
        notifyDataSetChanged();

        }catch (Exception e){}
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

        // Stale positions after a filter shrinks the list return the row unbound.
        if (items == null || position+1 > items.size()) {
            return rowView;
        }

        currentItem = items.get(position);
        viewHolder.title = (TextView) rowView.findViewById(R.id.txt_allvideos_categty);
        viewHolder.icon = (ImageView) rowView.findViewById(R.id.img_icn);

        viewHolder.title.setText(currentItem.getTitle());

        String postImage = currentItem.getImageUrl();
        String newPostImage = baseUrl + "/images/thumbs/" + currentItem.getThumbName();

        // drop the ad query suffix from the image url
        if (postImage != null && postImage.contains("?myads="))
            postImage      = postImage.substring(0, postImage.indexOf("?myads="));

        com.squareup.picasso.RequestCreator builder;

        // A missing, empty or "null" url loads baseUrl + "/images/thumbs/" + thumb name instead.
        if(postImage == null || postImage.isEmpty() || postImage.equals("null")  || postImage.equals("")) {
            builder = com.squareup.picasso.Picasso.get().load(newPostImage);
        }else{

            // switch to the thumbnail version of the image
            if (postImage.contains("tryimg") || postImage.contains("gifyu") || postImage.contains("ultraimg")
                    || postImage.contains("extraimage") || postImage.contains("lightpics") || postImage.contains("wi.to") || postImage.contains("imageride")){

                // Example: ".../a.jpg?myads=1" first loses its suffix above. If the host matches,
                // it then becomes ".../a.th.jpg" here.
                if (postImage.contains(".jpg"))
                    postImage      = postImage.replace(".jpg", ".th.jpg");
                else if (postImage.contains(".png"))
                    postImage      = postImage.replace(".png", ".th.png");
                else if (postImage.contains(".jpeg"))
                    postImage      = postImage.replace(".jpeg", ".th.jpeg");

            }else if (postImage.contains("/hi/")){
                // ".../hi/p.jpg" becomes ".../th/p.th.jpg". ".jpeg" is tested after ".png" and
                // never matches the ".jpg" test.
                postImage      = postImage.replace("/hi/", "/th/");

                if (!postImage.contains(".jpg"))
                {  if (postImage.contains(".png"))
                    postImage      = postImage.replace(".png", ".th.png");
                   else if (postImage.contains(".jpeg"))
                    postImage      = postImage.replace(".jpeg", ".th.jpeg"); }
                else
                    postImage      = postImage.replace(".jpg", ".th.jpg");

            }

            builder = com.squareup.picasso.Picasso.get().load(postImage);
        }

        builder.placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(viewHolder.icon);
        return rowView;
    }

}
