/*
 * Binds HomeListDetails rows to list items showing username, description, view count, a favourite
 * icon and the first picture as a thumbnail. Tapping the icon toggles the current user's id in the
 * post's "favorites" array and the post id in the user's own "favorites" array, then saves both in
 * the background. Picture taps go to the IClickListener given at construction. The adapter keeps
 * the caller's list reference, so notifyDataSetChanged shows changes the caller makes to that
 * list.
 */
package com.dormevan.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.dormevan.main.Constants.IClickListener;
import com.dormevan.main.R;
import com.dormevan.main.core.HomeListDetails;
import com.dormevan.main.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeScreenAdapter extends BaseAdapter {
    private LayoutInflater inflator;
    private ArrayList<HomeListDetails> homefeedDetails;
    private IClickListener clickListener;
    private ImageLoader _imageLoader;

    /**
     * The list is stored, not copied, so clear() and add() calls made by the activity show up
     * here.
     */
    public HomeScreenAdapter(ArrayList<HomeListDetails> homefeedDetails, IClickListener invoker) {
        this.homefeedDetails = homefeedDetails;
        this.clickListener = invoker;
    }

    @Override
    public int getCount() {
        return homefeedDetails.size();
    }

    @Override
    public Object getItem(int position) {

        return homefeedDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the id passed to an AdapterView item click is always 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The inflater and ImageLoader are created on the first getView from the parent's context,
        // which is why the constructor needs no Context.
        if (inflator == null) {
            inflator = LayoutInflater.from(parent.getContext());
            _imageLoader = new ImageLoader(parent.getContext());
        }
        final HomeListDetails homeDetails = homefeedDetails.get(position);
        View view = inflator.inflate(R.layout.home_view_list_item, null);

        final ImageView like_or_unlike = view.findViewById(R.id.like_or_unlike);
        TextView username = view.findViewById(R.id.username);
        TextView noOfViews = view.findViewById(R.id.viewsTextField);
        noOfViews.setText("Views :"+homeDetails.getNumberOfViews());
        username.setText(homeDetails.getUsername());
        TextView description = view.findViewById(R.id.description);
        description.setText(homeDetails.getDescritpion());

        if(isFavourite(homeDetails)){
            like_or_unlike.setImageResource(R.mipmap.fav);
        }else{
            like_or_unlike.setImageResource(R.mipmap.unfav);
        }

        ImageView property_pic = view.findViewById(R.id.property_pic);
        List<ParseFile> pictures = ( List<ParseFile>) homeDetails.getParseObject().get("pictures");

        // Listener implementation for setfavourites
        like_or_unlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isNotFavourite true means this tap adds a favourite. Example: if the user's id
                // is absent, the icon becomes fav, the id is added to the post's list, and the
                // post id is added to the user's list. A second tap reverses all three.
                boolean isNotFavourite = false;
                ArrayList<String> parseUserList = (ArrayList<String>) homeDetails.getParseObject().get("favorites");
                if (parseUserList.contains(ParseUser.getCurrentUser().getObjectId())) {
                    like_or_unlike.setImageResource(R.mipmap.unfav);
                    parseUserList.remove(ParseUser.getCurrentUser().getObjectId());
                } else {
                    like_or_unlike.setImageResource(R.mipmap.fav);

                    isNotFavourite = true;
                }
                if(isNotFavourite){
                    parseUserList.add(ParseUser.getCurrentUser().getObjectId());
                }
                ParseObject parseObject = homeDetails.getParseObject();
                // The post and the user are saved separately in the background. Neither save is
                // awaited, and they do not depend on each other.
                parseObject.put("favorites", parseUserList);
                parseObject.saveInBackground();

                ParseUser user =  ParseUser.getCurrentUser();
                ArrayList<String> parseFavoritesList = (ArrayList<String>) user.get("favorites");
                if(!isNotFavourite){
                    parseFavoritesList.remove(homeDetails.getParseObject().getObjectId());
                }else {
                    parseFavoritesList.add(homeDetails.getParseObject().getObjectId());
                }

                user.put("favorites",parseFavoritesList);
                user.saveInBackground();
            }
        });

        // A tap on the picture hands the post, its position and "picture" to the listener.
        property_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(homeDetails.getParseObject(), position, "picture");
            }
        });

        // Only the first picture is loaded. A post with no pictures leaves property_pic showing
        // whatever the layout gives it.
        if(pictures!=null && !pictures.isEmpty())
            _imageLoader.displayThumbImage(pictures.get(0).getUrl(), property_pic, true, true);
        return view;
    }

    /**
     * Returns true only when an entry in the post's "favorites" equals the current user's id
     * exactly, with case counted. An empty list gives false.
     */
    private boolean isFavourite(HomeListDetails homeDetails){
        boolean isFavour = false;
        ParseUser user =  ParseUser.getCurrentUser();
        ArrayList<String> parseUserList = (ArrayList<String>) homeDetails.getParseObject().get("favorites");
        for(String parseObjectId:parseUserList){
            if(parseObjectId.equals(user.getObjectId())){
                isFavour = true;
                break;
            }else{
                isFavour = false;
            }
        }

        return isFavour;
    }
}
