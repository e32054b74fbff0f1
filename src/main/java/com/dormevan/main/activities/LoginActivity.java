/*
 * Signs a user in by email: onLogin checks that both fields are filled and that the email matches
 * Android's address pattern. It then finds the account whose stored email equals the lowercased
 * input and logs in with that account's username and the typed password. The two Parse calls run
 * in the background and chain through callbacks, with the loader shown before the lookup. A
 * session already cached at start skips the form and goes straight to the home screen, and
 * onSignUp switches to registration.
 */
package com.dormevan.main.activities;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.dormevan.main.R;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

public class LoginActivity extends AbstractActivity {

    private EditText username;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Initialising view
        initViews();

        // A cached Parse session means the user is already signed in, so this screen closes itself
        // before the home screen is pushed; the layout and views have still been set up above.
        if (ParseUser.getCurrentUser() != null) {
            finish();
            pushActivity(HomeActivity.class);
        }
    }

    private void initViews() {
        username = (EditText) getView(R.id.userName);
        password = (EditText) getView(R.id.password);
    }

    /**
     * Takes a View so it can serve as a click handler. The checks run in order and the first
     * failing one picks the message; a field of only spaces passes the empty test but then fails
     * the email pattern.
     */
    public void onLogin(View view) {
        String email_Id = username.getText().toString();
        final String _password = password.getText().toString();

        if (email_Id.equalsIgnoreCase("")) {
            //show error to enter email id
            displayMessage("Please enter email id");
        } else if (_password.equalsIgnoreCase("")) {
            //show error to ask password
            displayMessage("Please enter password");
        } else {
            Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(email_Id);
            if (!matcher.matches()) {

                displayMessage("Please enter valid Email Address");
            } else {
                showLoader();
                //Login to user through email, stored lowercased at sign-up
                ParseQuery<ParseUser> query = ParseUser.getQuery();
                query.whereEqualTo("email", email_Id.toLowerCase());
                query.findInBackground(new FindCallback<ParseUser>() {
                    @Override
                    public void done(List<ParseUser> parseUsers, ParseException e) {
                        // On a query error the loader is cancelled here, and parseUsers is then
                        // checked separately.
                        if (e != null) {
                            displayMessage("Exception is " + e.getMessage());
                            cancelLoader();
                        }
                        if (parseUsers != null) {
                            if (!parseUsers.isEmpty()) {
                                // Log in with the first account that has this email
                                Iterator<ParseUser> iterator = parseUsers.iterator();
                                if (iterator.hasNext()) {
                                    String username = iterator.next().getString("username");
                                    // Logs in with the found username and the typed password; on
                                    // success this screen is finished and replaced by the home
                                    // screen, and the loader is cancelled whether or not the login
                                    // worked.
                                    ParseUser.logInInBackground(username, _password, new LogInCallback() {
                                        @Override
                                        public void done(ParseUser parseUser, ParseException e) {
                                            if (parseUser != null) {
                                                displayMessage("Welcome " + parseUser.getString("username"));
                                                finish();
                                                pushActivity(HomeActivity.class);
                                            }

                                            if (e != null) {
                                                displayMessage("Exception is " + e.getMessage());
                                            }
                                            cancelLoader();
                                        }
                                    });
                                }
                            } else {
                                //email is not there
                                displayMessage("Email id is does not exist");
                                cancelLoader();
                            }
                        }
                    }
                });
            }
        }
    }



    /**
     * Finishes the login screen before opening registration, so it is removed from the back stack
     * rather than left beneath the registration screen.
     */
    public void onSignUp(View view) {
        finish();
        pushActivity(RegistrationActivity.class);
    }
}
