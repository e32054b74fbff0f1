/*
 * Drives the registration screen in Robolectric and checks what reaches the Parse server, using
 * the waiting helpers and the per-test Parse reset inherited from ServerTest. Every test first
 * calls open(), which reaches the sign-up screen the way a user does, from the login screen.
 * fill() and select() set the form. pickPicture() goes through the picture dialog and answers the
 * gallery Intent with a faked cursor pointing at the seed PNG. The tests cover a full sign-up, the
 * two camera targets, each validation toast and the back button.
 */
package com.dormevan.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevan.main.activities.HomeActivity;
import com.dormevan.main.activities.LoginActivity;
import com.dormevan.main.activities.RegistrationActivity;
import com.dormevan.main.provider.RentInternalStorageContentProvider;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class RegistrationTest extends ServerTest {

    /**
     * Relative to the working directory; it is read both as an absolute path for the gallery
     * cursor and as raw bytes for the camera test.
     */
    static final String PICTURE = "server/seed/house-blue.png";

    /**
     * Set only by open(), so every helper that touches the form needs open() to have run first.
     */
    private RegistrationActivity signUp;

    /**
     * With nobody logged in the login screen starts nothing itself, so the only started Intent is
     * the one from the sign-up tap; building from it passes on whatever extras login sends.
     */
    private void open() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.signUp).performClick();
        signUp = Robolectric.buildActivity(RegistrationActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) signUp.findViewById(id)).setText(text);
    }

    /**
     * The password, city, zip code and country are fixed, and the state and title spinners always
     * get positions 3 and 1, which the first test expects to read as "Texas" and "Landlord".
     */
    private void fill(String name, String email, String payPal, String phone) throws Exception {
        type(R.id.username, name);
        type(R.id.emailId, email);
        type(R.id.password, "secret1");
        type(R.id.phoneNumber, phone);
        type(R.id.payPalemailId, payPal);
        type(R.id.city, "Austin");
        type(R.id.zipcode, "78701");
        type(R.id.country, "USA");
        select(R.id.state_spinner, 3);
        select(R.id.spinner_title, 1);
    }

    private void select(int spinner, int position) throws Exception {
        ((Spinner) signUp.findViewById(spinner)).setSelection(position);
        // A spinner's selection callback arrives through the main looper, so idling lets the
        // screen copy the choice into its TextView before the test reads it.
        shadowOf(signUp.getMainLooper()).idle();
    }

    /** Taps the picture and the option; returns the Intent the option started. */
    static Intent chooseOption(Activity activity, int option) {
        // Assumes the latest dialog is the one opened by the picture tap; option is the view id of
        // a button inside it.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        // Throws a NullPointerException if the option started no activity for result.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    static void pickFromGallery(Activity activity, Intent pick) {
        // The Uri chosen below only has to match the one registered with the content resolver.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://gallery.test/images/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        // One DATA column with one row holding the seed file's absolute path, so a query on the
        // Uri resolves to that file.
        cursor.setResults(new Object[][]{{new File(PICTURE).getAbsolutePath()}});
        shadowOf(activity.getContentResolver()).setCursor(image, cursor);
        // Delivers RESULT_OK to onActivityResult with the request code of the matching
        // startActivityForResult call.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
    }

    private void pickPicture() {
        signUp.findViewById(R.id.profilePic).performClick();
        pickFromGallery(signUp, chooseOption(signUp, R.id.choose_from_gallery));
    }

    @Test
    public void signUpWithEveryFieldCreatesTheUserAndGoesHome() throws Exception {
        open();
        // The nanoTime suffix makes the name new on each run, so the server holds no user with it
        // yet.
        String name = "new" + System.nanoTime();
        // The email has mixed case, and the query below looks it up in lower case, so the test
        // expects it to be stored lower-cased.
        fill(name, name + "@Example.com", "pay@example.com", "5125550111");
        assertEquals("Texas", ((TextView) signUp.findViewById(R.id.state)).getText().toString());
        assertEquals("Landlord", ((TextView) signUp.findViewById(R.id.title_spinner)).getText().toString());
        pickPicture();
        assertNotNull(((ImageView) signUp.findViewById(R.id.profilePic)).getDrawable());

        signUp.findViewById(R.id.signUp).performClick();

        // Sign-up is asynchronous, so the test pumps the looper until the welcome toast appears
        // before checking the navigation and the stored user.
        waitForToast("Welcome " + name);
        assertEquals(HomeActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        ParseUser user = ParseQuery.getQuery(ParseUser.class).whereEqualTo("email", name.toLowerCase() + "@example.com").getFirst();
        assertEquals(name, user.getUsername());
        assertEquals("Austin", user.getString("cityName"));
        assertEquals("78701", user.getString("zipcode"));
        assertEquals("Texas", user.getString("state"));
        assertEquals("USA", user.getString("country"));
        assertEquals("Landlord", user.getString("title"));
        assertEquals("pay@example.com", user.getString("paypalEmail"));
        assertEquals("5125550111", user.getString("phoneNumber"));
        // "posts" is expected as the string "0", not a number.
        assertEquals("0", user.getString("posts"));
        assertEquals(0, user.getJSONArray("favorites").length());
        // getData() downloads the file, so this proves the picture was uploaded.
        assertNotNull(user.getParseFile("picture").getData());
    }

    @Test
    public void cameraPhotoComesFromExternalStorageOrThroughTheProvider() throws Exception {
        open();
        ImageView picture = signUp.findViewById(R.id.profilePic);
        byte[] png = Files.readAllBytes(Paths.get(PICTURE));

        // With storage mounted, the camera is expected to write temp_photo.jpg in the external
        // storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        picture.performClick();
        Intent camera = chooseOption(signUp, R.id.take_a_pic);
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg").getPath(), target.getPath());
        // Writing the PNG to the target path plays the camera's part; the result Intent is null
        // because the photo arrives in the file.
        Files.write(Paths.get(target.getPath()), png);
        shadowOf(signUp).receiveResult(camera, Activity.RESULT_OK, null);
        BitmapDrawable external = (BitmapDrawable) picture.getDrawable();
        assertEquals(120, external.getBitmap().getWidth());

        // With storage unmounted, the output goes to the app's content provider instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        picture.performClick();
        camera = chooseOption(signUp, R.id.take_a_pic);
        assertEquals(RentInternalStorageContentProvider.CONTENT_URI, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (OutputStream out = signUp.getContentResolver().openOutputStream(RentInternalStorageContentProvider.CONTENT_URI)) {
            out.write(png);
        }
        shadowOf(signUp).receiveResult(camera, Activity.RESULT_OK, null);
        // The provider is expected to keep the bytes as temp_photo.jpg in the app's files
        // directory.
        assertEquals(png.length, new File(signUp.getFilesDir(), "temp_photo.jpg").length());
        assertNotEquals(external, picture.getDrawable());
    }

    @Test
    public void eachCheckShowsItsMessage() throws Exception {
        open();
        String name = "chk" + System.nanoTime();
        // Each row is either {null, message} for an empty form, {"picture", message} for a full
        // form without a picture, or four fields plus the message, which is always the last
        // element. "abc" has three characters, and the last row expects the server already to hold
        // that address.
        String[][] cases = {
                {null, "Please enter all the information"},
                {"picture", "Please select profilepic"},
                {"abc", name + "@example.com", "pay@example.com", "5125550111", "Please enter atleast 4 digits of username"},
                {name, "not-an-email", "pay@example.com", "5125550111", "Please enter valid email address"},
                {name, name + "@example.com", "not-paypal", "5125550111", "Please enter valid paypal email address"},
                {name, name + "@example.com", "pay@example.com", "512555", "Please enter valid phone number"},
                {name, "Landlord@Example.com", "pay@example.com", "5125550111", "Email id Already Exists"},
        };
        for (String[] c : cases) {
            if ("picture".equals(c[0])) {
                fill(name, name + "@example.com", "pay@example.com", "5125550111");
            } else if (c[0] != null) {
                fill(c[0], c[1], c[2], c[3]);
                // The picture is picked once, at the first four-field row, and stays for the rows
                // after it.
                if (((ImageView) signUp.findViewById(R.id.profilePic)).getDrawable() == null) {
                    pickPicture();
                }
            }
            // Resetting matters because the first and final checks expect the same text, which
            // would otherwise match an old toast.
            ShadowToast.reset();
            signUp.findViewById(R.id.signUp).performClick();
            waitForToast(c[c.length - 1]);
        }
        // After the last row the other fields are filled, so clearing only the city shows that an
        // empty city fails first.
        type(R.id.city, "");
        ShadowToast.reset();
        signUp.findViewById(R.id.signUp).performClick();
        waitForToast("Please enter all the information");
        // No case may sign anyone up.
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void backGoesToTheLoginScreen() {
        open();
        signUp.onBackPressed();
        assertEquals(LoginActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
    }
}
