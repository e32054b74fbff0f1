/*
 * Checks app startup: the Application is RentApplication, and the login screen stays put while
 * nobody is logged in. Once a Tenant user signs up, the login screen forwards to home, where the
 * feed loads asynchronously.
 */
package com.dormevan.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevan.main.activities.HomeActivity;
import com.dormevan.main.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends ServerTest {

    @Test
    public void launchesOnLoginAndGoesHomeWithTheFeedWhenLoggedIn() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof RentApplication);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertNotNull(login.findViewById(R.id.userName));
        // No user is logged in yet, since ServerTest logs out after each test.
        assertNull(shadowOf(login).getNextStartedActivity());

        newUser("Tenant");
        final HomeActivity home = openHome();
        final ListView feed = home.findViewById(R.id.listView2);
        // The feed fills asynchronously; the wait ends once it holds at least three rows, then the
        // no-records view must be hidden.
        waitFor(() -> feed.getAdapter().getCount() >= 3);
        assertEquals(View.GONE, home.findViewById(R.id.no_records).getVisibility());
    }
}
