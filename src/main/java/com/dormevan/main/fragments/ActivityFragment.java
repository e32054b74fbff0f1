/*
 * Shows the signed-in user's records from the Parse "Activity" class in a list, or a no-records
 * label when there are none. Once the host activity exists, onActivityCreated finds both views,
 * hides the label and starts the query. The query callback then chooses which of the two views is
 * visible and builds an ActivityAdapter over the results. The host must be a HomeActivity, whose
 * loader is shown before the query and cancelled in the callback.
 */
package com.dormevan.main.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.dormevan.main.R;
import com.dormevan.main.activities.HomeActivity;
import com.dormevan.main.adapter.ActivityAdapter;

import java.util.List;

public class ActivityFragment extends Fragment {

    private ListView _activity_list;
    private ActivityAdapter activityAdapter;
    private HomeActivity activity;
    private TextView no_records;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_activity, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        _activity_list = getView().findViewById(R.id.activityList);
        no_records = getView().findViewById(R.id.no_records);
        no_records.setVisibility(View.GONE);
        // The cast throws a ClassCastException if any other activity hosts this fragment.
        activity = (HomeActivity) getActivity();
        getActivityInfotmation();
    }

    public void getActivityInfotmation(){

        activity.showLoader();
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Activity");
        // Matches on the user's objectId stored as a plain string in "userid", so a user must be
        // signed in when this runs.
        query.whereEqualTo("userid", ParseUser.getCurrentUser().getObjectId());
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
             // A null list leaves the label hidden and the list as it was; only the loader is
             // dismissed.
             if(list!=null){
                 if(list.isEmpty()){
                     no_records.setVisibility(View.VISIBLE);
                     _activity_list.setVisibility(View.GONE);
                 }else{
                     no_records.setVisibility(View.GONE);
                     _activity_list.setVisibility(View.VISIBLE);
                     activityAdapter = new ActivityAdapter(list);
                     _activity_list.setAdapter(activityAdapter);
                 }

             }

                activity.cancelLoader();
            }
        });
    }
}
