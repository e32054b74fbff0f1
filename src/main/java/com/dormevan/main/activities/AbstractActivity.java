/*
 * Screens inherit one progress dialog, built on the first showLoader and reused after that, so
 * show and cancel can be called repeatedly. cancelLoader does nothing if the dialog was never
 * built or is already hidden.
 */
package com.dormevan.main.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

/**
 * Base of every screen: view look-up, messages, the loading dialog and moving to another screen.
 */
public abstract class AbstractActivity extends AppCompatActivity {

    private ProgressDialog loader;

    protected View getView(int id) {
        return findViewById(id);
    }

    public void displayMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showLoader() {
        if (loader == null) {
            loader = new ProgressDialog(this);
            loader.setMessage("Loading...");
            // The dialog is not cancelable, so only cancelLoader closes it and each showLoader
            // needs a matching cancelLoader.
            loader.setCancelable(false);
        }
        loader.show();
    }

    public void cancelLoader() {
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
        }
    }

    protected void pushActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }
}
