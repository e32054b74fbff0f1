/*
 * Shows every TimeLine post, newest first, in a list and opens a post's detail screen when a row
 * is tapped. Each onResume calls refreshFragment, which builds a fresh list and HomeScreenAdapter,
 * attaches them and starts the query. The query callback fills that same list through
 * parseFeedInformation and then notifies the adapter. Because the adapter holds the list object
 * created in refreshFragment, parseFeedInformation clears and refills it rather than replacing it.
 * The fragment is also the adapter's click listener, and a "picture" click opens the full image.
 */
package com.dormevan.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.dormevan.main.Constants.IClickListener;
import com.dormevan.main.Constants.IFragmentListener;
import com.dormevan.main.R;
import com.dormevan.main.activities.HomeActivity;
import com.dormevan.main.activities.ImageDetailsActivity;
import com.dormevan.main.activities.PostDetailActivity;
import com.dormevan.main.adapter.HomeScreenAdapter;
import com.dormevan.main.core.HomeListDetails;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements IFragmentListener, IClickListener {
    private HomeActivity _activity;
    private ListView _listView;
    private TextView no_records;
    /**
     * Replaced on each refresh; the click handler reads rows from it by position, so its order
     * must match the order the adapter shows.
     */
    private ArrayList<HomeListDetails> homeListDetailses;
    private HomeScreenAdapter _homescreenAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        _activity = (HomeActivity) getActivity();
        _listView = getView().findViewById(R.id.listView2);
        no_records = getView().findViewById(R.id.no_records);
        no_records.setVisibility(View.GONE);
        // The listener is set once here, but it reads whichever list refreshFragment last created.
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The server adds one to the view count, so views from other users are not lost.
                // It is saved in the background, so the detail screen opens without waiting for
                // the save.
                ParseObject timelineObject = homeListDetailses.get(position).getParseObject();
                timelineObject.increment("views");
                timelineObject.saveInBackground();

                Intent _post_detail = new Intent(getActivity().getApplicationContext(), PostDetailActivity.class);
                // Only the objectId is passed to the detail screen, not the loaded object.
                _post_detail.putExtra("objectId", homeListDetailses.get(position).getParseObject().getObjectId());
                startActivity(_post_detail);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here rather than in onActivityCreated fetches the feed again each time the
        // fragment returns to the foreground, such as after a detail screen closes.
        refreshFragment();
    }

    private void getAllFeeds() {
        _activity.showLoader();
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("TimeLine");
        // Parse sets createdAt when an object is first saved, so the newest post comes first.
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // An error is only logged; what the user sees then depends on whether list is
                // null.
                if (e != null)
                    e.printStackTrace();

                if(list!=null){
                    if(list.isEmpty()){
                        no_records.setVisibility(View.VISIBLE);
                        _listView.setVisibility(View.GONE);
                    }else{
                        no_records.setVisibility(View.GONE);
                        _listView.setVisibility(View.VISIBLE);
                    }

                    if (list != null)
                        parseFeedInformation(list);
                }else{
                    // A null list is shown the same way as an empty one.
                    no_records.setVisibility(View.VISIBLE);
                    _listView.setVisibility(View.GONE);
                }

                _activity.cancelLoader();
            }
        });
    }

    /**
     * Copies each post's description, username and view count into a HomeListDetails row, and
     * keeps the ParseObject itself so that clicks can use it. getInt returns 0 for a post with no
     * "views" value, so such a post shows "0".
     */
    private void parseFeedInformation(List<ParseObject> list) {
        // Clearing rather than reassigning keeps the list the adapter was built on.
        homeListDetailses.clear();
        for (int i = 0; i < list.size(); i++) {
            HomeListDetails _homeDetails = new HomeListDetails();
            _homeDetails.setDescritpion(list.get(i).getString("description"));
            _homeDetails.setUsername(list.get(i).getString("username"));
            _homeDetails.setParseObject(list.get(i));
            _homeDetails.setNumberOfViews(String.valueOf(list.get(i).getInt("views")));
            homeListDetailses.add(_homeDetails);
        }

        _activity.cancelLoader();
        // The adapter draws from homeListDetailses directly, so this call is what makes the new
        // rows appear.
        _homescreenAdapter.notifyDataSetChanged();
    }


    @Override
    public void refreshFragment() {
        // A new list and adapter drop the previous rows at once, before the query returns.
        homeListDetailses = new ArrayList<HomeListDetails>();
        _homescreenAdapter = new HomeScreenAdapter(homeListDetailses, this);
        _listView.setAdapter(_homescreenAdapter);
        getAllFeeds();
    }

    @Override
    public void onClick(Object object, int position, String typeOfButton) {
        if(typeOfButton.equalsIgnoreCase("picture")){
            // Expects object to be the post's ParseObject holding a "picture" file; the file's
            // URL, not its data, goes to the image screen.
            ParseFile parseFile = ((ParseObject)object).getParseFile("picture");
            Intent _imageDetail = new Intent(getActivity(), ImageDetailsActivity.class);
            _imageDetail.putExtra("picture", parseFile.getUrl());
            startActivity(_imageDetail);
        }
    }
}
