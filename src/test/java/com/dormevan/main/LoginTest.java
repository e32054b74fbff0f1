/*
 * Drives the login screen by typing into its two fields and tapping login. Each test then waits
 * for the toast the screen shows and checks which screen, if any, was started.
 */
package com.dormevan.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dormevan.main.activities.HomeActivity;
import com.dormevan.main.activities.LoginActivity;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTest {

    private LoginActivity login;

    private void logIn(String email, String password) {
        ((EditText) login.findViewById(R.id.userName)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void registeredEmailTypedInAnyCaseLogsInAndGoesHome() throws Exception {
        String name = newUser("Tenant").getUsername();
        // newUser leaves the new user signed in, so logging out makes the screen do a real login.
        ParseUser.logOut();
        login = Robolectric.setupActivity(LoginActivity.class);

        logIn(name.toUpperCase() + "@Example.COM", "secret1");

        waitForToast("Welcome " + name);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(name, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void eachWrongInputShowsItsMessage() throws Exception {
        login = Robolectric.setupActivity(LoginActivity.class);
        // Each case is email, password and expected toast. The nanoTime address is unique, so it
        // matches no account.
        String[][] cases = {
                {"", "secret1", "Please enter email id"},
                {"landlord@example.com", "", "Please enter password"},
                {"landlord.example.com", "secret1", "Please enter valid Email Address"},
                {"nobody" + System.nanoTime() + "@example.com", "secret1", "Email id is does not exist"},
                {"landlord@example.com", "wrong-password", "Exception is Invalid username/password."},
        };
        for (String[] c : cases) {
            // Clearing toasts between cases stops one case's message from satisfying the next
            // wait.
            ShadowToast.reset();
            logIn(c[0], c[1]);
            waitForToast(c[2]);
        }
        // None of the wrong inputs may start another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
