/*
 * Shows CategoryItem search results as a title plus an image, and narrows them by title with
 * filter. filter rebuilds the adapter's backing list from a copy made at construction. getView
 * loads each item's image url with Picasso after removing a query suffix. When the item has no
 * url, it loads a thumbnail built from baseUrl instead. Unlike the other image adapters, it loads
 * the url without rewriting it to a thumbnail form.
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

public class SearchAdapter extends ArrayAdapter<CategoryItem> {

     private List<CategoryItem> items;
     private CategoryItem currentItem;
     private Activity activity;
     private int layoutId;
     private String baseUrl;
     /**
      * Snapshot of the items at construction and the source for every filter pass.
      */
     private ArrayList<CategoryItem> allItems;


     public SearchAdapter(Activity activity, int layoutResourceId, String baseUrl,  List<CategoryItem> items) {
         super(activity, layoutResourceId, items);
         this.activity = activity;
         this.layoutId = layoutResourceId;
         this.baseUrl = baseUrl;
         this.items = items;



         allItems = new ArrayList<CategoryItem>();
         allItems.addAll(items);
     }

     /**
      * Any exception, such as one from a null query, is caught and ignored, and
      * notifyDataSetChanged is then skipped.
      */
     public void filter(String strSearch) {

         try{
         strSearch = strSearch.toLowerCase(Locale.getDefault());
         items.clear();
         // An empty query restores everything. Otherwise any title containing the query stays, so
         // "ab" keeps both "Abc" and "Tab".
         if (strSearch.length() == 0) {
             items.addAll(allItems);
         }
         else
         {
             for (CategoryItem wn : allItems) {
                 if (wn.getTitle().toLowerCase(Locale.getDefault()).contains(strSearch)) {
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

         // Stale positions after filtering return the row unbound.
         if (items == null || position+1 > items.size()) {
             return rowView;
         }

         currentItem = items.get(position);
          viewHolder.title = (TextView) rowView.findViewById(R.id.txt_main);
          viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon_main);

          viewHolder.title.setText(currentItem.getTitle());

         String postImage = currentItem.getImageUrl();
         // Fallback path. Example: base "B" and thumb "x.jpg" give "B/images/thumbs/x.jpg".
         String newPostImage = baseUrl + "/images/thumbs/" + currentItem.getThumbName();

           // drop the ad query suffix from the image url
           if (postImage != null && postImage.contains("?myads="))
             postImage      = postImage.substring(0, postImage.indexOf("?myads="));

         com.squareup.picasso.RequestCreator builder;

         // null, the empty string and the literal "null" all pick the fallback thumbnail.
         if(postImage == null || postImage.isEmpty() || postImage.equals("null")  || postImage.equals("")) {
             builder = com.squareup.picasso.Picasso.get().load(newPostImage);
         }else{
             builder = com.squareup.picasso.Picasso.get().load(postImage);
         }

         builder.placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(viewHolder.icon);

         return rowView;
     }

}
