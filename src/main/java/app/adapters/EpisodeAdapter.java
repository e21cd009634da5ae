/*
 * Lists VideoItem episodes with an episode name, a category name and a thumbnail, and filters them
 * by category name. filter rebuilds the displayed list from a copy made at construction. For each
 * row, getView works out an image url. With no usable image url it builds one from baseUrl and the
 * thumb name. Otherwise it strips a query suffix and, for certain hosts or for "/hi/" paths,
 * rewrites the url to point at a smaller thumbnail before Picasso loads it.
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

import models.VideoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EpisodeAdapter extends ArrayAdapter<VideoItem> {

    private List<VideoItem> items;
    private Activity activity;
    private int layoutId;

    private VideoItem currentItem;
    /**
     * Prefix for fallback thumbnails, joined as baseUrl + "/images/thumbs/" + thumb name.
     */
    private String baseUrl;
    private ArrayList<VideoItem> allItems;

    public EpisodeAdapter(Activity activity, int resource, String baseUrl,  List<VideoItem> items) {
        super(activity, resource, items);
        this.activity = activity;
        this.layoutId = resource;
        this.baseUrl = baseUrl;
        this.items = items;


        allItems = new ArrayList<VideoItem>();
        allItems.addAll(items);
    }


    /**
     * Matches on the category name, not the episode name, so a query keeps every episode whose
     * category name contains it. An empty query restores the full snapshot.
     */
    public void filter(String strSearch) {

        strSearch = strSearch.toLowerCase(Locale.getDefault());
        items.clear();
        if (strSearch.length() == 0) {
            items.addAll(allItems);
        }
        else
        {
            for (VideoItem wn : allItems) {
                if (wn.getCategoryName().toLowerCase(Locale.getDefault()).contains(strSearch)) {
                    items.add(wn);
                }
            }
        }
        notifyDataSetChanged();
    }



    public class ViewHolder
    {
        public TextView episodeText;
        public TextView categoryText;

        public ImageView thumbnail;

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

        // Guards against stale positions after filter shrinks the list.
        if (items == null || position+1 > items.size()) {
            return rowView;
        }

        currentItem = (VideoItem)items.get(position);
        viewHolder.episodeText = (TextView) rowView.findViewById(R.id.txt_epsode);
        viewHolder.categoryText = (TextView) rowView.findViewById(R.id.txt_category);
         viewHolder.thumbnail = (ImageView) rowView.findViewById(R.id.img_icn);

        viewHolder.episodeText.setText(currentItem.getEpisodeName());
        viewHolder.categoryText.setText(currentItem.getCategoryName());


        String postImage = currentItem.getImageUrl();
        // Built on every call but used only when the item has no usable image url.
        String newPostImage = baseUrl + "/images/thumbs/" + currentItem.getThumbName();

        // drop the ad query suffix from the image url
        if (postImage != null && postImage.contains("?myads="))
            postImage      = postImage.substring(0, postImage.indexOf("?myads="));

        com.squareup.picasso.RequestCreator builder;

      // The literal string "null" counts as missing, as do null and the empty string.
      if(postImage == null || postImage.isEmpty() || postImage.equals("null")  || postImage.equals("")) {
          builder = com.squareup.picasso.Picasso.get().load(newPostImage);
      }else{

          // switch to the thumbnail version of the image
          if (postImage.contains("tryimg") || postImage.contains("gifyu") || postImage.contains("ultraimg")
                  || postImage.contains("extraimage") || postImage.contains("lightpics") || postImage.contains("wi.to") || postImage.contains("imageride")){

              // ".jpg" is tried first. A ".jpeg" url does not contain ".jpg", so it falls through
              // to the third test. Example: ".../a.png" becomes ".../a.th.png". String.replace
              // changes every occurrence in the url, not only the extension.
              if (postImage.contains(".jpg"))
                  postImage      = postImage.replace(".jpg", ".th.jpg");
              else if (postImage.contains(".png"))
                  postImage      = postImage.replace(".png", ".th.png");
              else if (postImage.contains(".jpeg"))
                  postImage      = postImage.replace(".jpeg", ".th.jpeg");

          }else if (postImage.contains("/hi/")){
              // Example: ".../hi/pic.jpg" becomes ".../th/pic.th.jpg".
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

        // The launcher icon shows while loading and if the load fails.
        builder.placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(viewHolder.thumbnail);
        return rowView;
    }

}
