package com.dormevan.main.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;

import com.dormevan.main.R;
import com.dormevan.main.fragments.ActivityFragment;
import com.dormevan.main.fragments.HomeFragment;
import com.dormevan.main.fragments.MyProfileFragment;

/**
 * Where login and sign-up lead: tabs for the feed, the search, the activity and the profile.
 */
public class HomeActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        FragmentTabHost tabHost = (FragmentTabHost) getView(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.tabFrame);
        tabHost.addTab(tabHost.newTabSpec("home").setIndicator("Home"), HomeFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("search").setIndicator("Search"), SearchUserActivity.class, null);
        tabHost.addTab(tabHost.newTabSpec("activity").setIndicator("Activity"), ActivityFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("profile").setIndicator("Profile"), MyProfileFragment.class, null);
    }
}
