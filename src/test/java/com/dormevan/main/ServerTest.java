package com.dormevan.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.dormevan.main.activities.HomeActivity;
import com.dormevan.main.activities.LoginActivity;

import com.parse.ParseException;
import com.parse.ParseTestReset;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Base of the tests: the app runs as its host starts it, against the Parse server of server/start.sh. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    @After
    public void resetParse() {
        ParseUser.logOut();
        ParseTestReset.reset();
    }

    /** Runs the main looper until the condition holds, for 15 s at most. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** Starts the app with a user logged in and follows the login screen on to the home screen. */
    protected static HomeActivity openHome() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /** Taps a tab of the home screen; returns its fragment. */
    protected static Fragment openTab(HomeActivity home, int tabButton) {
        home.findViewById(tabButton).performClick();
        shadowOf(home.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.tabFrame);
    }

    /** Signs up and logs in a new user, stored as sign-up stores one. */
    protected static ParseUser newUser(String title) throws ParseException {
        String name = "user" + System.nanoTime();
        ParseUser user = new ParseUser();
        user.setUsername(name);
        user.setPassword("secret1");
        user.setEmail(name + "@example.com");
        user.put("title", title);
        user.put("posts", "0");
        user.put("paypalEmail", name + "@pay.example.com");
        user.put("followings", new JSONArray());
        user.put("favorites", new JSONArray());
        user.signUp();
        return user;
    }
}
