/*
 * Shows a list of "TimeLine" posts chosen by one of three modes read from the launching intent:
 * the current user's own posts, posts the user has favourited, or a search built from filter
 * extras. onCreate reads the mode flags and wires the list, and onStart runs the matching query
 * each time the screen becomes visible, so the list is refetched after returning from a post's
 * detail screen. Each query callback ends in parseFeedInformation, which rebuilds the shared
 * homeListDetails list and the adapter. A tapped row bumps the post's view count and opens
 * PostDetailActivity. onClickFollowUser toggles a user id in the current user's "followings"
 * array.
 */
package com.dormevan.main.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.dormevan.main.Constants.IClickListener;
import com.dormevan.main.Constants.ISearchFollowListener;
import com.dormevan.main.R;
import com.dormevan.main.adapter.HomeScreenAdapter;
import com.dormevan.main.core.HomeListDetails;
import com.dormevan.main.core.SearchUserDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchUserDetailsActivity extends AbstractActivity implements ISearchFollowListener,IClickListener {

    private ListView _listView;
    private TextView no_records;
    /**
     * Shared by parseFeedInformation, which rebuilds it, the item click listener, which indexes it
     * by position, and HomeScreenAdapter, which holds the same reference. Row positions therefore
     * match in all three.
     */
    private ArrayList<HomeListDetails> homeListDetails;
    private boolean isFromFavs;
    private HomeScreenAdapter _homeAdapter;
    private String city,username,zipcode,minPrice,maxPrice;
    private String lookingFor;
    /**
     * Kept as a field rather than a local so the SaveCallback in onClickFollowUser can read which
     * way the toggle went. It is reset at the start of each call.
     */
    private boolean isContains=false;
    /**
     * Read from the boolean extra "userid"; it selects between the search and the two per-user
     * lists.
     */
    private boolean isFromProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user_details);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must run before onStart, since onStart reads isFromProfile, isFromFavs and the views
        // that are set here.
        initateVariables();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Mode choice, for example: extras userid=true and favorites=false load the user's own
        // posts; userid=false runs the search whatever favorites holds.
        if(!isFromProfile) {
            searchPosts();
        }
        else
        {
            if(isFromFavs)
            {
                loadFavoritesData();
            }
            else {
                loadProperties();
            }
        }
    }

    /**
     * Loads the current user's own posts, newest first. On an error the stack trace is printed and
     * the outcome rests on whether a list came back: a null list shows no_records. The loader is
     * cancelled on every path.
     */
    private void loadProperties() {
        showLoader();
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("TimeLine");
        query.whereEqualTo("userid", ParseUser.getCurrentUser().getObjectId());
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                }

                if (list != null) {
                    if (list.isEmpty()) {
                        no_records.setVisibility(View.VISIBLE);
                        _listView.setVisibility(View.GONE);
                    } else {
                        no_records.setVisibility(View.GONE);
                        _listView.setVisibility(View.VISIBLE);

                    }
                    if (list != null) {

                        parseFeedInformation(list);
                    }
                } else {
                    no_records.setVisibility(View.VISIBLE);
                    _listView.setVisibility(View.GONE);
                }
                cancelLoader();
            }
        });

    }

    /**
     * Fetches the posts whose "favorites" array holds this user's id.
     */
    private void loadFavoritesData() {
        showLoader();
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("TimeLine");
        // A single-element list passed to whereContainsAll matches posts whose "favorites" array
        // contains that one id.
        query.whereContainsAll("favorites", Collections.singletonList(ParseUser.getCurrentUser().getObjectId()));
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                }

                if (list != null) {
                    if (list.isEmpty()) {
                        no_records.setVisibility(View.VISIBLE);
                        _listView.setVisibility(View.GONE);
                    } else {
                        no_records.setVisibility(View.GONE);
                        _listView.setVisibility(View.VISIBLE);

                    }
                    if (list != null) {

                        // With isFromFavs set, parseFeedInformation checks the "favorites" array
                        // again for each returned post before adding its row.
                        parseFeedInformation(list);
                    }
                } else {
                    no_records.setVisibility(View.VISIBLE);
                    _listView.setVisibility(View.GONE);
                }
                cancelLoader();
            }
        });
    }

    private void initateVariables() {
         _listView=(ListView)getView(R.id.listView);
        no_records=(TextView)getView(R.id.no_records);
        no_records.setVisibility(View.GONE);
        // Both flags default to false, so a launch with no extras runs searchPosts.
        isFromProfile = getIntent().getBooleanExtra("userid",false);
        isFromFavs=getIntent().getBooleanExtra("favorites",false);
        homeListDetails=new ArrayList<>();

        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The server adds one to the count, so views from other users are not lost. The
                // save is not awaited before the detail screen opens.
                ParseObject object = homeListDetails.get(position).getParseObject();
                object.increment("views");
                object.saveInBackground();

                // jump to postDetails Activity.
                Intent  intent = new Intent(getApplicationContext(),PostDetailActivity.class);
                // Only the objectId is passed, under the key "objectId", not the post itself.
                intent.putExtra("objectId",homeListDetails.get(position).getParseObject().getObjectId());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each non-empty text filter becomes its own substring query on one field, and the queries are
     * joined with ParseQuery.or, so a post matching any single filter is returned. Example: city
     * "Spring" and zipcode "77" give two queries, and a post in Spring with zipcode 90210 still
     * appears.
     */
    private void searchPosts() {
        city = getIntent().getStringExtra("cityName");
        username=getIntent().getStringExtra("username");
        zipcode=getIntent().getStringExtra("zipcode");
        minPrice=getIntent().getStringExtra("MIN_PRICE");
        maxPrice=getIntent().getStringExtra("MAX_PRICE");
        lookingFor=getIntent().getStringExtra("LOOKING");

        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();

       ParseQuery<ParseObject> firstQuery = ParseQuery.getQuery("TimeLine");
        if(city!=null&&!city.isEmpty()) {
            firstQuery.whereContains("cityName", city);
            queries.add(firstQuery);
        }

        ParseQuery<ParseObject> secondQuery = ParseQuery.getQuery("TimeLine");
        if(username!=null&&!username.isEmpty()) {
            secondQuery.whereContains("username", username);
            queries.add(secondQuery);
        }

        ParseQuery<ParseObject> thirdQuery = ParseQuery.getQuery("TimeLine");
        if(zipcode!=null&&!zipcode.isEmpty()) {
            thirdQuery.whereContains("zipcode", zipcode);
            queries.add(thirdQuery);
        }
        ParseQuery<ParseObject> fourhthQuery = ParseQuery.getQuery("TimeLine");
        // The text "Looking For.." is treated like an empty value and adds no title filter.
        if(lookingFor!=null&&!lookingFor.isEmpty()&&!lookingFor.equalsIgnoreCase("Looking For..")) {
            fourhthQuery.whereContains("title", lookingFor);

            queries.add(fourhthQuery);
        }
        ParseQuery<ParseObject> fifthquery = ParseQuery.getQuery("TimeLine");
        // Both bounds go into the same query, so they combine with AND: min "100" and max "500"
        // match 100 ≤ price ≤ 500. Text that is not a whole number makes Integer.parseInt throw
        // NumberFormatException before any query is sent.
        if(minPrice!=null&&!minPrice.isEmpty()) {
            fifthquery.whereGreaterThanOrEqualTo("price", Integer.parseInt(minPrice));
        }
        if(maxPrice!=null&&!maxPrice.isEmpty()) {
            fifthquery.whereLessThanOrEqualTo("price", Integer.parseInt(maxPrice));
        }
        // With no bounds this query matches every post, so it is added only when it has a bound,
        // or when no other filter was given. That keeps the list passed to ParseQuery.or non-empty.
        if(queries.isEmpty()||(minPrice!=null&&!minPrice.isEmpty())||(maxPrice!=null&&!maxPrice.isEmpty())) {
            queries.add(fifthquery);
        }


       // Unlike the two per-user loaders, the combined search sets no sort order.
       ParseQuery<ParseObject> query = ParseQuery.or(queries);
        showLoader();
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // The loader is cancelled before the result is checked. On an error only a message
                // is shown, and the rows already on screen stay.
                cancelLoader();
                if (e != null) {
                    displayMessage("Error "+e.getMessage());
                } else {
                    parseFeedInformation(list);
                }
            }
        });
    }

    /**
     * Clears and refills homeListDetails from the query result. Each row copies description and
     * username, stores views as a String, and keeps the ParseObject for clicks and the favourite
     * toggle. In favourites mode only posts whose "favorites" list contains the current user's id
     * are kept.
     */
    private void parseFeedInformation(List<ParseObject> list) {
        homeListDetails.clear();
        if(isFromFavs) {
            for (int i = 0; i < list.size(); i++) {
               ArrayList<String> favorites = (ArrayList<String>) list.get(i).get("favorites");
                if (favorites.contains(ParseUser.getCurrentUser().getObjectId())) {
                    HomeListDetails _homeDetails = new HomeListDetails();
                    _homeDetails.setDescritpion(list.get(i).getString("description"));
                    _homeDetails.setUsername(list.get(i).getString("username"));
                    _homeDetails.setParseObject(list.get(i));
                    _homeDetails.setNumberOfViews(String.valueOf(list.get(i).getInt("views")));
                    homeListDetails.add(_homeDetails);
                }
            }
        }
        else {
            for (int i = 0; i < list.size(); i++) {
                HomeListDetails _homeDetails = new HomeListDetails();
                _homeDetails.setDescritpion(list.get(i).getString("description"));
                _homeDetails.setUsername(list.get(i).getString("username"));
                _homeDetails.setParseObject(list.get(i));
                _homeDetails.setNumberOfViews(String.valueOf(list.get(i).getInt("views")));
                homeListDetails.add(_homeDetails);
            }
        }
        // A new adapter is attached on every non-empty result. On an empty result the no_records
        // label is shown, and an attached adapter is told that the list it holds is now empty.
        if (!homeListDetails.isEmpty()) {
            _homeAdapter = new HomeScreenAdapter(homeListDetails,this);
            _listView.setAdapter(_homeAdapter);
            no_records.setVisibility(View.GONE);
        } else {
            no_records.setVisibility(View.VISIBLE);
            if (_homeAdapter != null) {
                _homeAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Maps each ParseUser to a SearchUserDetails holding its id, name and follow state.
     * isHeFollowingTheUser rescans the current user's "followings" array once for each user.
     */
    private ArrayList<SearchUserDetails> updateUsers(List<ParseUser> users) {
        ArrayList<SearchUserDetails> searchUserDetailses = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            ParseUser user = users.get(i);
            SearchUserDetails searchUser = new SearchUserDetails();
            searchUser.setUserId(user.getObjectId());
            searchUser.setUserName(user.getUsername());
            searchUser.setIsFollowing(isHeFollowingTheUser(user.getObjectId()));
            searchUserDetailses.add(searchUser);
        }

        return searchUserDetailses;
    }

    /**
     * Compares each entry's string form to userId, ignoring case, and returns on the first match.
     * An entry whose read throws JSONException is skipped, and false is returned when nothing
     * matches.
     */
    private boolean isHeFollowingTheUser(String userId) {
        JSONArray jsonArray = ParseUser.getCurrentUser().getJSONArray("followings");
        for (int i = 0; i < jsonArray.length(); i++) {
            String name = null;
            try {
                name = jsonArray.get(i).toString();
                if (name.equalsIgnoreCase(userId)) {
                    return true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Whether this call follows or unfollows is decided by whether the id is already in
     * "followings", not by typeOfObject.
     */
    @Override
    public void onClickFollowUser(final SearchUserDetails userObject, String typeOfObject) {
        if(typeOfObject.equalsIgnoreCase("follow"))
        {
        }
        else if(typeOfObject.equalsIgnoreCase("unfollow"))
        {
        }

        // Toggle: remove the user if already followed, otherwise add below
        isContains = false;
        JSONArray jsonArray = ParseUser.getCurrentUser().getJSONArray("followings");
        for (int i = 0; i < jsonArray.length(); i++) {
            String name = null;
            try {
                name = jsonArray.get(i).toString();
                if (name.equalsIgnoreCase(userObject.getUserId())) {
                    // The loop stops after the first match, so only one entry is removed even if
                    // the id appears twice.
                    jsonArray.remove(i);
                    isContains = true;
                    break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(!isContains)
        jsonArray.put(userObject.getUserId());

        showLoader();
        ParseUser user = ParseUser.getCurrentUser();
        // The changed array replaces "followings" on the current user before the save.
        // userObject's follow flag is updated only when the save succeeds, so on failure it keeps
        // its old value.
        user.put("followings", jsonArray);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    displayMessage("Followed Successfully");
                    if(isContains)
                    {
                        userObject.setIsFollowing(false);
                    }
                    else
                    {
                        userObject.setIsFollowing(true);
                    }
                } else {
                    displayMessage("Error "+e.getMessage());
                }
                cancelLoader();
            }
        });
    }

    /**
     * Picture taps forwarded by HomeScreenAdapter arrive here with the post, its row position and
     * "picture", and cause no action.
     */
    @Override
    public void onClick(Object object, int position, String typeOfButton) {

    }

}
