package com.dormevan.main;

import android.app.Application;

import com.parse.Parse;

/**
 * The start: connects the Parse SDK to the server named in the settings (res/values/settings.xml).
 */
public class RentApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
