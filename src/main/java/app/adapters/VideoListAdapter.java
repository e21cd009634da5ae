/*
 * Backs a list of videos, showing each title with a thumbnail loaded by Picasso. The list given to
 * the constructor is filtered in place by title or by movie/series category, and both filters
 * refill it from allVideos, a snapshot taken once at construction. getView picks the thumbnail
 * source: the item's own image link, rewritten to a thumbnail variant for certain hosts, or else a
 * path built from the base URL, the item type and the thumbnail name.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrino.cimodrama.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import database.VideoItem;

public class VideoListAdapter extends BaseAdapter {

    LayoutInflater inflater;

    private List<VideoItem> videos;
    /**
     * Snapshot of the constructor's list. Both filters start from it, so a filter never loses
     * items that an earlier filter removed.
     */
    private ArrayList<VideoItem> allVideos;
    private String baseUrl;

    public VideoListAdapter(List<VideoItem> videos, Activity act, String baseUrl, int pos) {
        this.videos =videos;
        this.inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allVideos = new ArrayList<VideoItem>();
        allVideos.addAll(videos);
        this.baseUrl=baseUrl;
    }


    /**
     * Case-insensitive substring match on the title in the default locale, and an empty query
     * restores every snapshot video.
     */
    public void filterByTitle(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        videos.clear();
        if (charText.length() == 0) {
            videos.addAll(allVideos);
        } else {
            for (VideoItem nm : allVideos) {
                if (nm.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    videos.add(nm);
                }
            }
        }
        notifyDataSetChanged();
    }
    // category = movie/series
    public void filterByCategory(String category) {
        category = category.toLowerCase(Locale.getDefault());
        videos.clear();
        if (category.length() == 0) {
            videos.addAll(allVideos);
        } else {
            // A category containing "movie" keeps items whose type contains the whole lowercased
            // category, so "Movie" keeps type "movies". Any other non-empty category, such as
            // "series", keeps every item whose type lacks "movie".
            if(category.contains("movie")){
                for (VideoItem nm : allVideos) {
                    if (nm.getType().toLowerCase(Locale.getDefault()).contains(category)) {
                        videos.add(nm);
                    }
                }
            }
            else {
                for (VideoItem nm : allVideos) {
                    if (!nm.getType().toLowerCase(Locale.getDefault()).contains("movie")) {
                        videos.add(nm);
                    }
                }
            }

        }
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public TextView title;
        public ImageView thumbnail;
    }
    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row and holder are inflated on every call, and convertView is replaced rather
        // than reused.
        ViewHolder holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.allvideos_lsv_item, null);

        holder.title = (TextView) convertView.findViewById(R.id.txt_allvideos_categty);
        holder.thumbnail = (ImageView) convertView.findViewById(R.id.img_icn);

        try {

            String type = videos.get(position).getType();
            String img = videos.get(position).getImageLink();
            // Fallback path: base URL, type, "/images/thumbs/", then the thumbnail name, so base
            // "B/", type "movie" and name "a.jpg" give "B/movie/images/thumbs/a.jpg".
            String thumbLink = baseUrl+type+"/images/thumbs/"+videos.get(position).getThumbnail();
            RequestCreator reqCreator;
            // A missing, empty or literal "null" image link falls back to the built thumbnail
            // path.
            if(img!=null&&!img.isEmpty()&&!img.equals("null")&&!img.equals("")) {
                // switch to the thumbnail variant of the image
                if (img.contains("tryimg")||img.contains("gifyu")
                        ||img.contains("ultraimg")||img.contains("extraimage")
                ||img.contains("lightpics")||img.contains("wi.to")||img.contains("imageride")) {
                    // For the listed host fragments only the extension changes: the first of .jpg,
                    // .png or .jpeg found gets ".th" inserted, and String.replace changes every
                    // occurrence, so "x.jpg" becomes "x.th.jpg".
                    if (img.contains(".jpg") ) {
                        img = img.replace(".jpg",".th.jpg");
                    }
                    else if(img.contains(".png")){
                        img = img.replace(".png",".th.png");
                    }
                    else if(img.contains(".jpeg")){
                        img = img.replace(".jpeg",".th.jpeg");
                    }
                }
            else if (img.contains("/hi/")) {
                    // Other links with a "/hi/" segment have it switched to "/th/" and then get
                    // the same extension rewrite, so "a/hi/x.png" becomes "a/th/x.th.png". Links
                    // that match neither case load unchanged.
                    img = img.replace("/hi/","/th/");
                    if (img.contains(".jpg")) {
                        img = img.replace(".jpg",".th.jpg");
                    }
                    else if(img.contains(".png")){
                        img = img.replace(".png",".th.png");
                    }
                    else if(img.contains(".jpeg")){
                        img = img.replace(".jpeg",".th.jpeg");
                    }

                }
                reqCreator = Picasso.get().load(img).placeholder(
                        R.drawable.ic_launcher).error(
                        R.drawable.ic_launcher);
            }
            else reqCreator = Picasso.get().load(thumbLink).placeholder(
                        R.drawable.ic_launcher).error(
                        R.drawable.ic_launcher);
            // Any exception while choosing or loading the thumbnail is caught, which leaves the
            // image view as inflated, and the title is still set below.
            reqCreator.into(holder.thumbnail);
        }
        catch (Exception e){
        }

        try {
            // A null title leaves the inflated text as it is.
            if(videos.get(position).getTitle()!=null) {
                String title = videos.get(position).getTitle();
                holder.title.setText(title);
            }
        }
        catch (Exception e){

        }

        return convertView;

    }
}
