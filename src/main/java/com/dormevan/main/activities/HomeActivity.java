/*
 * Wires the tab bar: each of the four buttons gets a listener that calls showTab with its own
 * index. showTab enables every button except the chosen one, then replaces the tab frame's content
 * with a new instance of the class at that index. The two arrays are parallel, so TAB_BUTTONS[i]
 * always pairs with TABS[i].
 */
package com.dormevan.main.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dormevan.main.R;
import com.dormevan.main.fragments.ActivityFragment;
import com.dormevan.main.fragments.HomeFragment;
import com.dormevan.main.fragments.MyProfileFragment;

/**
 * Where login and sign-up lead: a tab bar over the feed, the search, the activity and the profile.
 * The current tab's button is disabled.
 */
public class HomeActivity extends AbstractActivity {

    private static final int[] TAB_BUTTONS = {R.id.tabHome, R.id.tabSearch, R.id.tabActivity, R.id.tabProfile};
    /**
     * Must match TAB_BUTTONS in order and length. Each entry is created by class name through
     * Fragment.instantiate.
     */
    private static final Class<?>[] TABS = {HomeFragment.class, SearchUserActivity.class, ActivityFragment.class, MyProfileFragment.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        for (int i = 0; i < TAB_BUTTONS.length; i++) {
            // Copied to a final local so each listener keeps its own index rather than the loop's
            // last value.
            final int tab = i;
            getView(TAB_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tab);
                }
            });
        }
        // After re-creation the fragment manager restores the fragment that was shown, so tab 0 is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            showTab(0);
        }
    }

    private void showTab(int tab) {
        for (int i = 0; i < TAB_BUTTONS.length; i++) {
            getView(TAB_BUTTONS[i]).setEnabled(i != tab);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.tabFrame, Fragment.instantiate(this, TABS[tab].getName()))
                .commit();
    }
}
