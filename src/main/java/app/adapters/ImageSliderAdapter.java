/*
 * Supplies pages to an auto image slider, each showing a title and a remote image loaded with
 * Picasso, and decides what a tap on the page does. Items are set as a whole through setItems,
 * which keeps the given list and refreshes the slider. A tap runs one branch in a fixed priority:
 * external ad link, store shortcut, message dialog, video playback, then category listing. Most
 * branches log a Firebase Analytics event whose name reflects the kind of content.
 */
package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.Q_CategoryItem;
import com.galrino.cimodrama.R;
import com.galrino.cimodrama.X_VideoPlay;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import models.SliderItem;
import app.util.AppConfig;
import app.util.AppLauncher;

public class ImageSliderAdapter extends SliderViewAdapter<ImageSliderAdapter.SliderViewHolder> {
        private Context context;
        /**
         * Starts as an empty list, so getCount returns 0 until setItems is called.
         */
        private List<SliderItem> items = new ArrayList<>();
    private FirebaseAnalytics analytics;

        public ImageSliderAdapter(Context context, String type) {
        this.context = context;
    }

        public void setItems(List<SliderItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }
        @Override
        public SliderViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new SliderViewHolder(inflater.inflate(R.layout.slider_layout_item, null));
    }
        @Override
        public void onBindViewHolder(SliderViewHolder viewHolder, final int position) {
        final SliderItem item = items.get(position);
        viewHolder.titleView.setText(item.getTitle());
            // The base URL is read and captured at bind time, so a tap uses the value that was
            // current when the page was bound and prefixes it to the item's relative link path.
            final String baseLink = Main0Activity.baseUrl;
            // Fetched on every bind so the click listener always has an instance for the branches
            // that log events.
            analytics=FirebaseAnalytics.getInstance(context);
        // The same bundled drawable stands in while the image loads and if loading fails.
        Picasso.get().load(item.getImageUrl()).placeholder(R.drawable.image_vid).error(R.drawable.image_vid).into(viewHolder.image);
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // A non-empty ad link takes priority over everything else and is opened with a
                  // generic view intent, so the system picks the app that handles it.
                  if(!item.getAdLink().equals("")){
                      Intent intent = new Intent(Intent.ACTION_VIEW);
                      intent.setData(Uri.parse(item.getAdLink()));
                      context.startActivity(intent);
                      Bundle bundle=new Bundle();
                      bundle.putString("content",item.getTitle());
                      analytics.logEvent("ads",bundle);
                  }
                    else if(item.getMessage().equals("ingo")){
                      // A message equal to "ingo" is not shown to the user; it opens the store
                      // listing instead.
                      AppLauncher.openAppInStore(context,"");
                  }
                    else if(!item.getMessage().equals("0")&&!item.getMessage().equals("")){
                      //create alertdialog
                      Bundle bundle=new Bundle();
                      bundle.putString("content",item.getTitle());
                      analytics.logEvent("ads",bundle);

                      AlertDialog alertDialog = new AlertDialog.Builder(context).create();

//Setting Dialog Title
                      alertDialog.setTitle(item.getTitle());

//Setting Dialog Message
                      alertDialog.setMessage(item.getMessage());

//Setting OK Button
                      alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, item.getPositiveText(), new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                              Intent intent = new Intent(Intent.ACTION_VIEW);
                              intent.setData(Uri.parse(item.getPositiveLink()));
                              context.startActivity(intent);
                          }
                      });
//Setting negative Button
                      alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, item.getNegativeText(), new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                              Intent intent = new Intent(Intent.ACTION_VIEW);
                              intent.setData(Uri.parse(item.getNegativeLink()));
                              context.startActivity(intent);
                          }
                      });

//Showing Alert Message
                      alertDialog.show();
                  }

                    else  {
                      // With no ad or message, a non-zero video position opens the player. It is
                      // checked first, so an item with both positions set plays the video. The
                      // image URL is passed under two extra keys, and type and number go along
                      // unchanged.
                      if(item.getVideoPosition()!=0) {
                          Bundle bundle=new Bundle();
                          bundle.putString("content",item.getTitle());
                          analytics.logEvent("content",bundle);

                          // CONSTANT_LINK joins the base and the path directly with no separator
                          // added, so base "B/" and path "p" give "B/p".
                          Intent i = new Intent(context, X_VideoPlay.class);
                          i.putExtra("CONSTANT_LINK", baseLink + item.getLinkPath());
                          i.putExtra("POSITION", item.getVideoPosition());
                          i.putExtra("video_thumbnail", item.getImageUrl());
                          i.putExtra("vid_img_url", item.getImageUrl());
                          i.putExtra("type", item.getType());
                          i.putExtra("num_int", item.getNumber());
                          context.startActivity(i);
                      }
                      else if(item.getCategoryPosition()!=0){
                          Bundle bundle=new Bundle();
                          bundle.putString("content",item.getTitle());
                          analytics.logEvent("series",bundle);
                          AppConfig.selectedTitle=item.getTitle();
                          Intent i = new Intent(context, Q_CategoryItem.class);
                          i.putExtra("POSITION", item.getCategoryPosition());
                           i.putExtra("CONSTANT_LINK", baseLink + item.getLinkPath());
                          i.putExtra("CAT_IMAGE_URL", item.getImageUrl());
                          i.putExtra("CAT_IMAGE_Link", item.getImageUrl());
                          i.putExtra("type", item.getType());
                          i.putExtra("num_int", item.getNumber());
                          context.startActivity(i);
                      }
                  }

                }
            });
        }
        @Override
        public int getCount() {
            return items.size();
        }

        class SliderViewHolder extends SliderViewAdapter.ViewHolder {
            View root;
            ImageView image;
            TextView titleView;
            FrameLayout newsLayout;
            public SliderViewHolder(View itemView) {
                super(itemView);
                image = (ImageView)itemView.findViewById(R.id.iv_auto_image_slider);
                ImageView giffer = (ImageView)itemView.findViewById(R.id.iv_gif_container);
                titleView = (TextView) itemView.findViewById(R.id.tv_auto_image_slider);
                newsLayout=(FrameLayout)itemView.findViewById(R.id.news_Layout);
                this.root=itemView;

            }
        }
    }
