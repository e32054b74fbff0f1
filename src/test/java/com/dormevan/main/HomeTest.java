/*
 * Robolectric tests that drive the home screen and then query Parse directly to check what each
 * action stored. The feed is read through its adapter. Row indexes come from openFeed's search by
 * title, not from fixed positions. Rows are built with getView and a null convertView, so each
 * call gives a fresh view that reflects the adapter's current data.
 */
package com.dormevan.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevan.main.activities.HomeActivity;
import com.dormevan.main.activities.ImageDetailsActivity;
import com.dormevan.main.activities.PostDetailActivity;
import com.dormevan.main.core.HomeListDetails;
import com.dormevan.main.fragments.ActivityFragment;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends ServerTest {

    /**
     * Set by openFeed and read by post and row, so each test calls openFeed before them.
     */
    private ListView feed;

    /** The home screen's feed, loaded; returns the row of the post with that title. */
    private int openFeed(String postTitle) throws Exception {
        feed = openHome().findViewById(R.id.listView2);
        // The feed fills asynchronously. The search waits until at least three rows have arrived,
        // enough to hold the titles these tests look up.
        waitFor(() -> feed.getAdapter().getCount() >= 3);
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            if (postTitle.equals(post(i).getString("posttitle"))) {
                return i;
            }
        }
        // Fails the test instead of returning -1, so callers never get a bad row index.
        throw new AssertionError(postTitle + " is not in the feed");
    }

    private ParseObject post(int row) {
        return ((HomeListDetails) feed.getAdapter().getItem(row)).getParseObject();
    }

    private View row(int row) {
        return feed.getAdapter().getView(row, null, feed);
    }

    /**
     * Tells which drawable the heart holds from the resource id Robolectric records for it.
     */
    private static int mark(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.like_or_unlike)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void feedShowsEveryPostNewestFirstWithItsThumbnail() throws Exception {
        newUser("Tenant");
        openFeed("Sunny studio");
        // The row count must equal the number of TimeLine records, so no post is filtered out.
        assertEquals(ParseQuery.getQuery("TimeLine").count(), feed.getAdapter().getCount());
        // Each post must be no newer than the one above it; equal dates pass.
        for (int i = 1; i < feed.getAdapter().getCount(); i++) {
            assertFalse(post(i).getCreatedAt().after(post(i - 1).getCreatedAt()));
        }
        View first = row(0);
        assertEquals(post(0).getString("username"), ((TextView) first.findViewById(R.id.username)).getText().toString());
        assertEquals(post(0).getString("description"), ((TextView) first.findViewById(R.id.description)).getText().toString());
        // The label joins "Views :" and the number with no space, e.g. "Views :7" for 7 views.
        assertEquals("Views :" + post(0).getInt("views"), ((TextView) first.findViewById(R.id.viewsTextField)).getText().toString());
        // A new user has no favourites, so the heart shows the unfav icon.
        assertEquals(R.mipmap.unfav, mark(first));
        ImageView thumbnail = first.findViewById(R.id.property_pic);
        // The thumbnail comes from the background loader later, so the test only waits for it to
        // appear.
        waitFor(() -> thumbnail.getDrawable() != null);
    }

    @Test
    public void tappingARowCountsAViewAndOpensThePostWithEveryPicture() throws Exception {
        newUser("Tenant");
        int row = openFeed("Sunny studio");
        String id = post(row).getObjectId();
        // Read before the tap so the increase can be checked exactly.
        int views = ParseQuery.getQuery("TimeLine").get(id).getInt("views");

        feed.performItemClick(row(row), row, 0);

        // The server count changes asynchronously; the wait passes only at exactly one more than
        // before.
        waitFor(() -> ParseQuery.getQuery("TimeLine").get(id).getInt("views") == views + 1);
        // The feed's context is the home activity; the Intent it started next should carry this
        // post's id.
        Intent open = shadowOf((HomeActivity) feed.getContext()).getNextStartedActivity();
        assertEquals(id, open.getStringExtra("objectId"));
        // Robolectric records the Intent but does not launch the screen, so the detail screen is
        // built from that Intent here.
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, open).setup().get();
        TextView title = detail.findViewById(R.id.titleEdittext);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("Sunny studio", title.getText().toString());
        // Expected values for the Sunny studio post, in the same order as the ids below.
        String[] fields = {"900", "5125550100", "78701", "Austin", "Studio close to the university", "12 Oak Street"};
        int[] ids = {R.id.priceEdittext, R.id.phoneNumberEdittext, R.id.zipcodeEdittext, R.id.cityEdittext, R.id.discriptionEdittext, R.id.addressEdittext};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(fields[i], ((TextView) detail.findViewById(ids[i])).getText().toString());
        }
        ViewPager pager = detail.findViewById(R.id.viewpager);
        // Two pictures give two pager pages and two indicator dots.
        assertEquals(2, pager.getAdapter().getCount());
        LinearLayout dots = detail.findViewById(R.id.indicator);
        assertEquals(2, dots.getChildCount());
        // Moving to page 1 without animation should mark the second dot as selected and the first
        // as not.
        pager.setCurrentItem(1, false);
        assertEquals(R.mipmap.un_select_circle, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.select_circle, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        // Pages load their images in the background, so the wait needs both pages attached and
        // both drawables set.
        waitFor(() -> pager.getChildCount() == 2 && ((ImageView) pager.getChildAt(0)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
    }

    @Test
    public void aPostWithoutPicturesOpensWithAnEmptyPager() throws Exception {
        // A post saved with only a title and no pictures. The finally block deletes it so it does
        // not change other tests' feed counts.
        ParseObject post = new ParseObject("TimeLine");
        post.put("posttitle", "No pictures");
        post.save();
        try {
            PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, new Intent().putExtra("objectId", post.getObjectId())).setup().get();
            TextView title = detail.findViewById(R.id.titleEdittext);
            // The title appearing shows the post has loaded before the pager is checked.
            waitFor(() -> title.getText().length() > 0);
            assertEquals(0, ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter().getCount());
        } finally {
            post.delete();
        }
    }

    @Test
    public void theHeartTogglesTheFavouriteOnThePostAndTheUser() throws Exception {
        ParseUser user = newUser("Tenant");
        int row = openFeed("Family house");
        String postId = post(row).getObjectId();

        // The first tap should add the user's id to the post's favorites list and the post's id to
        // the user's list; the wait checks both on the server.
        row(row).findViewById(R.id.like_or_unlike).performClick();
        waitFor(() -> ParseQuery.getQuery("TimeLine").get(postId).getList("favorites").contains(user.getObjectId())
                && ParseQuery.getQuery(ParseUser.class).get(user.getObjectId()).getList("favorites").contains(postId));
        // Reopening the feed builds its rows from fresh data, so the icon shows the saved state.
        row = openFeed("Family house");
        assertEquals(R.mipmap.fav, mark(row(row)));

        // A second tap should remove both entries and put the unfav icon back.
        row(row).findViewById(R.id.like_or_unlike).performClick();
        waitFor(() -> !ParseQuery.getQuery("TimeLine").get(postId).getList("favorites").contains(user.getObjectId())
                && !ParseQuery.getQuery(ParseUser.class).get(user.getObjectId()).getList("favorites").contains(postId));
        row = openFeed("Family house");
        assertEquals(R.mipmap.unfav, mark(row(row)));
    }

    @Test
    public void tappingARowsPictureShowsItFullSize() throws Exception {
        newUser("Tenant");
        int row = openFeed("Two bedroom flat");
        HomeActivity home = (HomeActivity) feed.getContext();

        // Tapping the picture, not the row, opens the full-size screen with the picture file's
        // URL.
        row(row).findViewById(R.id.property_pic).performClick();

        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(post(row).getParseFile("picture").getUrl(), open.getStringExtra("picture"));
        ImageView image = Robolectric.buildActivity(ImageDetailsActivity.class, open).setup().get().findViewById(R.id.image);
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void activityTabListsTheUsersMessages() throws Exception {
        ParseUser user = newUser("Tenant");
        HomeActivity home = openHome();
        ActivityFragment tab = (ActivityFragment) openTab(home, R.id.tabActivity);
        ListView list = home.findViewById(R.id.activityList);
        // A new user has no Activity records, so the empty-state view shows first.
        waitFor(() -> tab.getView().findViewById(R.id.no_records).getVisibility() == View.VISIBLE);

        // Each record is linked to the user by the userid field, which holds the user's object id.
        for (String message : new String[]{"first message", "second message"}) {
            ParseObject record = new ParseObject("Activity");
            record.put("userid", user.getObjectId());
            record.put("message", message);
            record.save();
        }
        // Asks the tab to fetch again so the two new records show up.
        tab.getActivityInfotmation();

        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Once there are records, the empty-state view is GONE again.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.no_records).getVisibility());
        // The first row must be the first record saved.
        assertEquals("first message", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
    }
}
