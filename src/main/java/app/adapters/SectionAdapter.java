/*
 * Shows CategoryItem rows with a title, a section label and an image, with no filtering. getView
 * chooses the image url. When the item has no usable url, it uses a thumbnail path under baseUrl.
 * Otherwise it uses the item's url, rewritten to a thumbnail form for some hosts or for "/hi/"
 * paths. Picasso then loads it with the launcher icon as placeholder and error image.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrino.cimodrama.R;

import models.CategoryItem;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends ArrayAdapter<CategoryItem> {

	
	private List<CategoryItem> items;
    private Activity activity;
    private int layoutId;

    private CategoryItem currentItem;
    private String baseUrl;
    /**
     * Copy of the items made at construction; nothing shown here reads it.
     */
    private ArrayList<CategoryItem> allItems;

    public SectionAdapter( Activity activity,  int resource, String baseUrl, List<CategoryItem> items) {
		super(activity, resource, items);
		this.activity = activity;
		this.layoutId = resource;
		this.baseUrl = baseUrl;
		this.items = items;

          allItems = new ArrayList<CategoryItem>();
          allItems.addAll(items);
	}

    public class ViewHolder{
        public TextView title;
         public TextView sectionText;
        public ImageView icon;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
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

         // A position beyond the list size returns the row unbound.
         if (items == null || position+1 > items.size()) {
             return rowView;
         }

		 currentItem =  items.get(position);
         viewHolder.title = (TextView) rowView.findViewById(R.id.txt_allvideos_categty);
         viewHolder.sectionText = (TextView) rowView.findViewById(R.id.txt_allvideos_section);
         // The section label is made visible on every bind, so a recycled row always shows it.
         viewHolder.sectionText.setVisibility(View.VISIBLE);

         LinearLayout tx =  (LinearLayout)  rowView.findViewById(R.id.item_layout);

         viewHolder.sectionText.setText(currentItem.getSection());

         viewHolder.icon = (ImageView) rowView.findViewById(R.id.img_icn);
         viewHolder.title.setText(currentItem.getTitle());

         String postImage = currentItem.getImageUrl();
         // Used only when the item's own url is missing. Example: base "B" and thumb "x.jpg" give
         // "B/images/thumbs/x.jpg".
         String newPostImage = baseUrl+"/images/thumbs/"+currentItem.getThumbName();

         com.squareup.picasso.RequestCreator builder;
         // Unlike the search adapters, no query suffix is stripped from the url first.
         if(postImage == null || postImage.isEmpty() || postImage.equals("null")  || postImage.equals("")) {
             builder = com.squareup.picasso.Picasso.get().load(newPostImage);
         }else{
             // switch to the thumbnail version of the image
             if (postImage.contains("tryimg") || postImage.contains("gifyu") || postImage.contains("ultraimg")
                     || postImage.contains("extraimage") || postImage.contains("lightpics") || postImage.contains("wi.to") || postImage.contains("imageride")){

                 // Each extension is tried once, in this order. ".jpeg" does not contain ".jpg",
                 // so it reaches the third test. Example: ".../p.jpeg" becomes ".../p.th.jpeg".
                 if (postImage.contains(".jpg"))
                     postImage      = postImage.replace(".jpg", ".th.jpg");
                 else if (postImage.contains(".png"))
                     postImage      = postImage.replace(".png", ".th.png");
                 else if (postImage.contains(".jpeg"))
                     postImage      = postImage.replace(".jpeg", ".th.jpeg");

             }else if (postImage.contains("/hi/")){
                 // Both the path and the extension change, so ".../hi/p.png" becomes
                 // ".../th/p.th.png". A url with none of the three extensions keeps only the path
                 // change.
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
