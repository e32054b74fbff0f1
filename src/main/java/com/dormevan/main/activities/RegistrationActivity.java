/*
 * Drives sign-up: the user fills text fields, picks a title and a state through hidden spinners
 * whose choices are copied into tappable labels, and sets a profile picture from the camera or
 * gallery through an options dialog. Picked images arrive in onActivityResult, are previewed
 * center-cropped, and the full decoded bitmap is kept in imageBitmap for upload. onClickSignUp
 * validates the form and then chains Parse calls: an email lookup, a picture upload, then the
 * account sign-up, which opens HomeActivity on success. The camera path stores its target file in
 * mFileTemp, and the capture result later reads it, so launchCamera must run before that result
 * arrives.
 */
package com.dormevan.main.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.dormevan.main.Constants.ImageOptionsListener;
import com.dormevan.main.R;
import com.dormevan.main.core.SpinnerSelectedListener;
import com.dormevan.main.provider.RentInternalStorageContentProvider;
import com.dormevan.main.provider.ShowImageOptionsDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;

public class RegistrationActivity extends AbstractActivity implements ImageOptionsListener {

    private EditText userName, emailId, password;
    private ImageView profilePic;
    /**
     * Full-size decoded image from the last successful pick. It stays null until a pick succeeds,
     * and onClickSignUp refuses to continue while it is null; it is this bitmap that gets
     * compressed and uploaded.
     */
    private Bitmap imageBitmap;
    private EditText city, phoneNumber, paypalEmailId;
    private Spinner spinner_title, state_spinner;
    private TextView state;
    private EditText country, zipcode;
    private TextView title;

    /**
     * Dialog from the latest profile-picture tap, kept so onClick can dismiss it once an option is
     * chosen.
     */
    private ShowImageOptionsDialog _showOptions;
    /**
     * File the camera is told to write to; set by launchCamera and read back when the
     * IMAGE_CAPTURE result arrives.
     */
    private File mFileTemp;

    /**
     * Request codes that let onActivityResult tell a camera result from a gallery pick.
     */
    private static final int IMAGE_CAPTURE = 105;
    private static final int RESULT_LOAD_IMG = 107;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_registration);
        initViews();
    }

    /**
     * Binds the views, then makes the state and title labels open their hidden spinners when
     * tapped, with each spinner choice written back into its label.
     */
    private void initViews() {
        profilePic = (ImageView) getView(R.id.profilePic);
        userName = (EditText) getView(R.id.username);
        emailId = (EditText) getView(R.id.emailId);
        password = (EditText) getView(R.id.password);
        state_spinner = (Spinner) getView(R.id.state_spinner);
        spinner_title = (Spinner) getView(R.id.spinner_title);
        city = (EditText) getView(R.id.city);
        phoneNumber = (EditText) getView(R.id.phoneNumber);
        paypalEmailId = (EditText) getView(R.id.payPalemailId);
        state = (TextView) getView(R.id.state);
        country = (EditText) getView(R.id.country);
        title = (TextView) getView(R.id.title_spinner);
        zipcode = (EditText) getView(R.id.zipcode);

        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state_spinner.performClick();
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner_title.performClick();
            }
        });

        // A Spinner calls onItemSelected once for its initial item without user input; the flag
        // swallows that first call so the label keeps its placeholder until the user actually
        // picks.
        state_spinner.setOnItemSelectedListener(new SpinnerSelectedListener() {
            boolean isClicked = false;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(!isClicked) {
                    isClicked = true;
                }else{
                    String selectedItem = parent.getAdapter().getItem(position).toString();
                    state.setText(selectedItem);

                }
            }
        });

        // Same first-call skip as the state spinner, here for the title label.
        spinner_title.setOnItemSelectedListener(new SpinnerSelectedListener() {
            boolean isClicked = false;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(!isClicked) {
                    isClicked = true;
                }else{
                    String selectedItem = parent.getAdapter().getItem(position).toString();
                    title.setText(selectedItem);

                }
            }
        });


    }

    /**
     * Turns either picker's result into a file path for showPickedImage. Any exception in either
     * branch, such as a failed query or decode, ends in a generic message rather than a crash.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            // When an Image is picked
            if(requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && data != null) {
                // Get the Image from data
                Uri selectedImage = data.getData();
                // The gallery returns a content Uri, so the MediaStore DATA column is queried to
                // get a file path that BitmapFactory.decodeFile can read.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                // Get the cursor
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                String imgDecodableString;
                try {
                    // Move to first row
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    imgDecodableString = cursor.getString(columnIndex);
                } finally {
                    // The cursor is closed in finally, even when reading the column throws.
                    cursor.close();
                }
                showPickedImage(imgDecodableString);

            }else if (requestCode == IMAGE_CAPTURE && resultCode == RESULT_OK){
                // The camera wrote its image to mFileTemp through EXTRA_OUTPUT, so the path comes
                // from that file and not from the returned intent.
                showPickedImage(mFileTemp.getPath());
            }

        }catch (Exception e){
            displayMessage("Something went wrong");
        }
    }

    /**
     * Only the preview gets the square crop; imageBitmap keeps the whole decoded image, so the
     * uploaded picture is not cropped.
     */
    private void showPickedImage( String imgPath) {
        Bitmap _bitMap = BitmapFactory.decodeFile(imgPath);
        //Turning bitmap to a square picture
        Bitmap bitmap = getCenterCropedImage(_bitMap);
        profilePic.setImageBitmap(bitmap);
        this.imageBitmap = _bitMap;
    }

    /**
     * Uses the shorter side as the square size. If that side is narrower than the screen, the
     * source is returned uncropped. Otherwise the size is clamped to the screen width, reduced by
     * 40 pixels and cut from the center. Example: a 1200x800 image on a 720-pixel-wide screen
     * gives size 800, clamped to 720, then 680, cropped from x 260 and y 60.
     */
    private Bitmap getCenterCropedImage(Bitmap source) {
        int _size;
        if(source.getWidth() > source.getHeight()) {
            _size = source.getHeight();
        } else {
            _size = source.getWidth();
        }

        if(_size < getResources().getDisplayMetrics().widthPixels) {
            return source;
        } else {
            if(_size > getResources().getDisplayMetrics().widthPixels) {
                _size = getResources().getDisplayMetrics().widthPixels;
            }

            _size -= 40;

            return Bitmap.createBitmap(source, (source.getWidth()-_size)/2,
                    (source.getHeight()-_size)/2, _size, _size);
        }
    }

    /**
     * Chooses where the camera saves its shot. With external storage mounted, the file goes there
     * and is passed as a file Uri. Otherwise the file goes in the app files directory and the
     * camera is given RentInternalStorageContentProvider's URI.
     */
    private void launchCamera(){

        String _state = android.os.Environment.getExternalStorageState();
        if(android.os.Environment.MEDIA_MOUNTED.equals(_state)) {
            mFileTemp = new File(android.os.Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            mFileTemp = new File(getFilesDir(), "temp_photo.jpg");
        }

        Intent _cameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        Uri _mImageCaptureUri;
        try {
            if (android.os.Environment.MEDIA_MOUNTED.equals(_state)) {
                _mImageCaptureUri = Uri.fromFile(mFileTemp);
            } else {
                _mImageCaptureUri = RentInternalStorageContentProvider.CONTENT_URI;
            }

            _cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, _mImageCaptureUri);
            _cameraIntent.putExtra("return-data", true);
            // If no app handles ACTION_IMAGE_CAPTURE, this throws ActivityNotFoundException, which
            // is caught below and shown as a message.
            startActivityForResult(_cameraIntent, IMAGE_CAPTURE);
        } catch (ActivityNotFoundException e) {
            displayMessage("No camera app found");
        }

    }

    /**
     * Asks for an image from the external MediaStore images collection; the result comes back
     * under RESULT_LOAD_IMG.
     */
    private void launchGallery(){

        Intent _galleryIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(_galleryIntent, RESULT_LOAD_IMG);
    }

    /**
     * Called by the options dialog. The dialog is dismissed first, then the button label is
     * matched ignoring case; any other label only closes the dialog.
     */
    @Override
    public void onClick(String typeOfButton, int position) {
        _showOptions.cancel();
        if(typeOfButton.equalsIgnoreCase("Camera")){
            launchCamera();
        }else if(typeOfButton.equalsIgnoreCase("Gallery")){
            launchGallery();
        }
    }

    /**
     * A new dialog is built on each tap and stored so that the choice callback can close it.
     */
    public void onClickOfProfilePic(View v){
        _showOptions = new ShowImageOptionsDialog(this, 1);
        _showOptions.setImageOptionsListener(this);
        _showOptions.show();
    }

    /**
     * Checks run in order and stop at the first failure: required fields and placeholders,
     * picture, username length, email format, PayPal email format, phone length. Country is not
     * required. Example: username "abc" (3 characters) is rejected while "abcd" passes, and a
     * phone number needs at least 10 characters.
     */
    public void onClickSignUp(View v){
        final String _username = userName.getText().toString();
        final String _emailId = emailId.getText().toString();
        final String _phoneNumber = phoneNumber.getText().toString();
        final String _city = city.getText().toString();
        final String _password = password.getText().toString();
        final String _zipcode = zipcode.getText().toString();
        final String _paypalEmailId = paypalEmailId.getText().toString();
        final String _state = state.getText().toString();
        final String _country = country.getText().toString();
        final String _title = title.getText().toString();

        // Fails when any of these text fields is empty or a label still shows its "title" or
        // "state" placeholder, compared ignoring case.
        if(_username.isEmpty() || _title.equalsIgnoreCase("title") || _emailId.isEmpty() || _phoneNumber.isEmpty() || _city.isEmpty()
                || _password.isEmpty() || _zipcode.isEmpty() || _state.equalsIgnoreCase("state") || _paypalEmailId.isEmpty()){

            displayMessage("Please enter all the information");

        }else if(imageBitmap == null){
            displayMessage("Please select profilepic");
        }
        else if(_username.length() <= 3){
            displayMessage("Please enter atleast 4 digits of username");
        }
        else {
            Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(_emailId);

            if (!matcher.matches()) {
                displayMessage("Please enter valid email address");
            } else {
                Matcher pay_pal_matcher = Patterns.EMAIL_ADDRESS.matcher(_paypalEmailId);
                if (!pay_pal_matcher.matches()) {
                    displayMessage("Please enter valid paypal email address");
                } else if (_phoneNumber.length() <= 9) {
                    displayMessage("Please enter valid phone number");
                } else {
                    // The loader shown here is cancelled at every end of the callback chain below:
                    // each error, a duplicate email, and success.
                    showLoader();
                    ParseQuery<ParseUser> _query = ParseUser.getQuery();
                    // The email is lowercased both here and when it is stored at sign-up, so the
                    // duplicate check matches whatever case the user typed.
                    _query.whereEqualTo("email", _emailId.toLowerCase());
                    _query.findInBackground(new FindCallback<ParseUser>() {
                        @Override
                        public void done(List<ParseUser> objects, ParseException e) {
                            if (e != null) {
                                displayMessage(e.getMessage());
                                cancelLoader();
                            } else {
                                // An empty result means no account uses this email. The picture is
                                // uploaded first, and the user is only built and signed up once
                                // the file has saved.
                                if (objects.isEmpty()) {

                                    ByteArrayOutputStream _rawData = new ByteArrayOutputStream();
                                    // The full uncropped bitmap is compressed as JPEG at quality
                                    // 100, and the file is named with the current time in
                                    // milliseconds plus ".jpg".
                                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, _rawData);
                                    final ParseFile _profilePicture = new ParseFile(System.currentTimeMillis() + ".jpg", _rawData.toByteArray());
                                    _profilePicture.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e != null) {
                                                displayMessage(e.getMessage());
                                                cancelLoader();
                                            } else {
                                                final ParseUser _newUser = new ParseUser();
                                                _newUser.setUsername(_username);
                                                _newUser.setPassword(_password);
                                                _newUser.setEmail(_emailId.toLowerCase());
                                                _newUser.put("cityName", _city);
                                                _newUser.put("picture", _profilePicture);
                                                // Counters and lists start empty: posts as the
                                                // string "0", and followings, followers and
                                                // favorites as empty JSON arrays.
                                                _newUser.put("posts", "0");
                                                _newUser.put("zipcode", _zipcode);
                                                _newUser.put("followings", new JSONArray());
                                                _newUser.put("followers", new JSONArray());
                                                _newUser.put("phoneNumber", _phoneNumber);
                                                _newUser.put("state", _state);
                                                _newUser.put("paypalEmail", _paypalEmailId);
                                                _newUser.put("country", _country);
                                                _newUser.put("title", _title);
                                                _newUser.put("favorites",new JSONArray());

                                                _newUser.signUpInBackground(new SignUpCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        if (e != null) {
                                                            displayMessage(e.getMessage());
                                                            cancelLoader();
                                                        } else {
                                                            displayMessage("Welcome " + _username);
                                                            finish();
                                                            pushActivity(HomeActivity.class);
                                                            cancelLoader();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                } else {
                                    displayMessage("Email id Already Exists");
                                    cancelLoader();
                                }
                            }
                        }
                    });
                }
            }
        }
    }
    /**
     * Back closes registration and opens LoginActivity before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        finish();
        pushActivity(LoginActivity.class);
        super.onBackPressed();
    }
}
