/*
 * Tests the profile tab. Its fields stay read-only until Edit Profile is tapped, and Save Profile
 * writes the bio and a new picture back to the user. The posts count opens the user's posts and
 * the follows count opens their favourites. userWithPicture builds a user with a picture, a bio
 * and two favourites. Picking from the gallery reuses RegistrationTest's helpers, and saved
 * results are checked on the server with waitFor.
 */
package com.dormevan.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevan.main.activities.HomeActivity;
import com.dormevan.main.activities.SearchUserDetailsActivity;
import com.dormevan.main.provider.ShowImageOptionsDialog;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTestReset;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProfileTest extends ServerTest {

    /**
     * Set by openProfile; later steps read the screens it started from here.
     */
    private HomeActivity home;

    private View openProfile() {
        home = openHome();
        // openTab returns the fragment, whose view holds the profile fields.
        return openTab(home, R.id.tabProfile).getView();
    }

    private static String text(View profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** A finger's tap, which a locked view ignores. */
    private static void tap(View view) {
        // Down and up share one start time and up comes 10 ms later, so the pair reads as a tap
        // rather than a long press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs the queued click callbacks on the main looper, so the tap has taken effect before
        // the caller checks.
        shadowOf(view.getContext().getMainLooper()).idle();
    }

    private static ParseUser userWithPicture() throws Exception {
        ParseUser user = newUser("Tenant");
        // The picture bytes come from RegistrationTest's image file.
        ParseFile picture = new ParseFile("me.png", Files.readAllBytes(Paths.get(RegistrationTest.PICTURE)));
        picture.save();
        user.put("picture", picture);
        user.put("bioDescription", "Student");
        // Two favourites, which the profile shows as a follows count of 2.
        user.put("favorites", new ArrayList<>(Arrays.asList("a", "b")));
        user.save();
        return user;
    }

    @Test
    public void profileIsLockedUntilEditAndSaveStoresBioAndPicture() throws Exception {
        ParseUser user = userWithPicture();
        String oldPicture = user.getParseFile("picture").getName();
        View profile = openProfile();
        ImageView picture = profile.findViewById(R.id.profilePic);
        EditText bio = profile.findViewById(R.id.biography);
        assertEquals(user.getUsername(), text(profile, R.id.userName));
        assertEquals("Student", bio.getText().toString());
        // A new user has no posts.
        assertEquals("0", text(profile, R.id.posts));
        assertEquals("2", text(profile, R.id.follows));
        waitFor(() -> picture.getDrawable() != null);

        // Outside edit mode a tap must not open the image options dialog, and the bio stays
        // disabled.
        tap(picture);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShowImageOptionsDialog);
        assertFalse(bio.isEnabled());

        profile.findViewById(R.id.editProfile).performClick();
        // The same button toggles, and its label names the next action.
        assertEquals("Save Profile", text(profile, R.id.editProfile));
        assertTrue(bio.isEnabled());
        bio.setText("Graduate student");
        tap(picture);
        // The tap opens the options dialog; the gallery entry is chosen and a picked image is
        // returned to the home screen.
        RegistrationTest.pickFromGallery(home, RegistrationTest.chooseOption(home, R.id.choose_from_gallery));
        profile.findViewById(R.id.editProfile).performClick();

        assertEquals("Edit Profile", text(profile, R.id.editProfile));
        assertFalse(bio.isEnabled());
        // After saving, the picture no longer accepts clicks.
        assertFalse(picture.isClickable());
        waitFor(() -> {
            ParseUser saved = ParseQuery.getQuery(ParseUser.class).get(user.getObjectId());
            // The save is confirmed on the server: the new bio text and a picture whose file name
            // differs from the old one.
            return "Graduate student".equals(saved.getString("bioDescription"))
                    && !oldPicture.equals(saved.getParseFile("picture").getName());
        });
    }

    @Test
    public void postsCountOpensMyPostsAndFollowingCountMyFavourites() throws Exception {
        // The seed landlord has three posts, which the list below must show.
        ParseUser.logIn("landlord", "landlord123");
        View profile = openProfile();
        profile.findViewById(R.id.posts).performClick();
        ListView posts = open(shadowOf(home).getNextStartedActivity()).findViewById(R.id.listView);
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 3);
        ParseUser.logOut();

        ParseUser user = userWithPicture();
        ParseObject house = ParseQuery.getQuery("TimeLine").whereEqualTo("posttitle", "Family house").getFirst();
        // Favourites are stored on the post as a list of user ids; adding this user's id makes the
        // post one of their favourites.
        house.add("favorites", user.getObjectId());
        house.save();
        profile = openProfile();
        profile.findViewById(R.id.follows).performClick();
        ActivityController<SearchUserDetailsActivity> screen = Robolectric.buildActivity(SearchUserDetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ListView favourites = screen.get().findViewById(R.id.listView);
        waitFor(() -> favourites.getAdapter() != null && favourites.getAdapter().getCount() == 1);
        // Back on the screen after the favourite is gone, the list empties.
        house.removeAll("favorites", List.of(user.getObjectId()));
        house.save();
        // stop and then restart runs onStop, onRestart and onStart, and the list must reload
        // during that cycle.
        screen.stop().restart();
        waitFor(() -> screen.get().findViewById(R.id.no_records).getVisibility() == View.VISIBLE);
        assertEquals(0, favourites.getCount());

        // The new user has no posts, so the posts screen shows no_records and does not show its
        // list.
        profile.findViewById(R.id.posts).performClick();
        SearchUserDetailsActivity none = open(shadowOf(home).getNextStartedActivity());
        waitFor(() -> none.findViewById(R.id.no_records).getVisibility() == View.VISIBLE);
        assertNotEquals(View.VISIBLE, none.findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void aPictureThatFailsToLoadLeavesTheProfileShowing() throws Exception {
        ParseUser user = newUser("Tenant");
        // The picture set here should fail to load. The test waits for a toast and checks that the
        // username still shows.
        user.put("picture", ParseTestReset.missingFile());
        user.save();
        View profile = openProfile();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(user.getUsername(), text(profile, R.id.userName));
    }

    /**
     * Builds the list screen that the profile started and runs it through setup.
     */
    private static SearchUserDetailsActivity open(Intent intent) {
        return Robolectric.buildActivity(SearchUserDetailsActivity.class, intent).setup().get();
    }
}
