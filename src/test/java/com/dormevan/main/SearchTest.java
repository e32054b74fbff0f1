/*
 * Exercises the search tab of the home screen against the seeded server posts. openSearchTab()
 * signs up and logs in a new Tenant and returns the tab's form view. search() writes all five text
 * fields, optionally moves the looking-for spinner, taps search, and builds the results activity
 * from the started Intent, or gives null when none was started. waitForResults() waits for either
 * a list adapter or the no-records text, then returns the post titles sorted. Other tests tap a
 * result and follow a user from that results screen.
 */
package com.dormevan.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevan.main.activities.HomeActivity;
import com.dormevan.main.activities.PostDetailActivity;
import com.dormevan.main.activities.SearchUserDetailsActivity;
import com.dormevan.main.core.HomeListDetails;
import com.dormevan.main.core.SearchUserDetails;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchTest extends ServerTest {

    /**
     * Set by openSearchTab(); search() uses it for the looper and for started activities.
     */
    private HomeActivity home;

    private View openSearchTab() throws Exception {
        newUser("Tenant");
        home = openHome();
        return openTab(home, R.id.tabSearch).getView();
    }

    /** Fills the form (city, username, zip code, looking-for position or -1, min, max) and searches. */
    private SearchUserDetailsActivity search(View form, String city, String user, String zip, int lookingFor, String min, String max) {
        // values and ids are parallel arrays in the same order.
        String[] values = {city, user, zip, min, max};
        int[] ids = {R.id.city, R.id.username, R.id.zipcode, R.id.minPrice, R.id.maxPrice};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
        // The spinner keeps its last selection between searches, since -1 leaves it untouched.
        if (lookingFor >= 0) {
            ((Spinner) form.findViewById(R.id.lookingFor_spinner)).setSelection(lookingFor);
            shadowOf(home.getMainLooper()).idle();
        }
        form.findViewById(R.id.search).performClick();
        Intent results = shadowOf(home).getNextStartedActivity();
        // setup() runs the activity up to resumed, which is where its query can begin.
        return results == null ? null : Robolectric.buildActivity(SearchUserDetailsActivity.class, results).setup().get();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // The adapter is checked on each pass, so a results screen showing no records yields an
        // empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((HomeListDetails) list.getAdapter().getItem(i)).getParseObject().getString("posttitle"));
        }
        // Sorting keeps the comparison independent of the server's result order.
        Collections.sort(titles);
        return titles;
    }

    private static List<String> waitForResults(SearchUserDetailsActivity results) throws Exception {
        ListView list = results.findViewById(R.id.listView);
        TextView none = results.findViewById(R.id.no_records);
        waitFor(() -> list.getAdapter() != null || none.getVisibility() == View.VISIBLE);
        return titles(list);
    }

    @Test
    public void filtersAreOredAndThePriceCountsOnlyWithABound() throws Exception {
        View form = openSearchTab();
        // Searches reuse one form; each call overwrites all five text fields.
        assertEquals(List.of("Two bedroom flat"), waitForResults(search(form, "Chicago", "", "", -1, "", "")));
        assertEquals(List.of("Family house", "Sunny studio"), waitForResults(search(form, "Austin", "", "", -1, "2000", "3000")));
        assertEquals(List.of("Two bedroom flat"), waitForResults(search(form, "", "", "", -1, "1000", "2000")));
        assertEquals(List.of("Sunny studio"), waitForResults(search(form, "", "", "787", -1, "", "")));
        // The looking-for spinner at position 0 alone matches no post; the last line shows that
        // position reads "Tenant".
        assertEquals(List.of(), waitForResults(search(form, "", "", "", 0, "", "")));
        assertEquals("Tenant", ((TextView) form.findViewById(R.id.lookingFor)).getText().toString());
    }

    @Test
    public void anEmptyFormOnlyShowsTheToast() throws Exception {
        View form = openSearchTab();
        // The username is a single space, so a blank value is expected to count as empty, with no
        // results screen started.
        assertNull(search(form, "", " ", "", -1, "", ""));
        assertEquals("Please enter atleast one option to search", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAResultCountsAViewAndOpensThePost() throws Exception {
        SearchUserDetailsActivity results = search(openSearchTab(), "Boston", "", "", -1, "", "");
        waitForResults(results);
        ListView list = results.findViewById(R.id.listView);
        ParseObject post = ((HomeListDetails) list.getAdapter().getItem(0)).getParseObject();
        // Views are read from the server before the tap so the expected count is views + 1.
        int views = ParseQuery.getQuery("TimeLine").get(post.getObjectId()).getInt("views");

        // The row view comes from the adapter so the item-click listener receives a real row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        waitFor(() -> ParseQuery.getQuery("TimeLine").get(post.getObjectId()).getInt("views") == views + 1);
        Intent open = shadowOf(results).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(post.getObjectId(), open.getStringExtra("objectId"));
    }

    @Test
    public void followAddsTheUserAndASecondTapRemovesIt() throws Exception {
        SearchUserDetailsActivity results = search(openSearchTab(), "Boston", "", "", -1, "", "");
        ParseUser me = ParseUser.getCurrentUser();
        SearchUserDetails landlord = new SearchUserDetails();
        // Only the user id is set; the test expects onClickFollowUser to need nothing more.
        landlord.setUserId(ParseQuery.getQuery(ParseUser.class).whereEqualTo("username", "landlord").getFirst().getObjectId());

        results.onClickFollowUser(landlord, "follow");
        waitForToast("Followed Successfully");
        assertEquals(1, ParseQuery.getQuery(ParseUser.class).get(me.getObjectId()).getJSONArray("followings").length());
        // The user is fetched again so the check reads the server's stored followings, not the
        // local copy.
        assertEquals(landlord.getUserId(), ParseQuery.getQuery(ParseUser.class).get(me.getObjectId()).getJSONArray("followings").get(0));

        ShadowToast.reset();
        results.onClickFollowUser(landlord, "unfollow");
        // Unfollowing is expected to show the same toast text as following.
        waitForToast("Followed Successfully");
        assertEquals(0, ParseQuery.getQuery(ParseUser.class).get(me.getObjectId()).getJSONArray("followings").length());
    }
}
