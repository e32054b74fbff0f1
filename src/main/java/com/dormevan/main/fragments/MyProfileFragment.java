/*
 * Shows the signed-in user's profile (picture, bio, name, post count and following count) and lets
 * the user edit the bio and picture. The Edit Profile button toggles an edit mode that unlocks the
 * picture and bio, and pressing it again saves them through saveUserInformation. Tapping the
 * picture in edit mode opens ShowImageOptionsDialog, whose choice comes back through onClick and
 * starts the camera or the gallery. The result arrives in onActivityResult, which decodes the
 * file, previews a scaled copy and keeps the full bitmap in userImage for the next save. The host
 * must be a HomeActivity, used for the loader and messages.
 */
package com.dormevan.main.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.dormevan.main.Constants.ImageOptionsListener;
import com.dormevan.main.R;
import com.dormevan.main.activities.HomeActivity;
import com.dormevan.main.activities.SearchUserDetailsActivity;
import com.dormevan.main.provider.RentInternalStorageContentProvider;
import com.dormevan.main.provider.ShowImageOptionsDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class MyProfileFragment extends Fragment implements ImageOptionsListener {

	private ImageView profilePic;
	private EditText shortBioGraphy;
	private TextView posts, followers, following, userName;
	/**
	 * Full-size bitmap last picked. It is null until a picture is chosen, and a save uploads a new
	 * picture file only when it is non-null.
	 */
	private Bitmap userImage;
	private Button editProfile;
	private HomeActivity activity;
	private ShowImageOptionsDialog _showOptions;
	/**
	 * Request codes that let onActivityResult tell camera results from gallery results.
	 */
	private static final int IMAGE_CAPTURE = 105;
	private static final int RESULT_LOAD_IMG = 107;
	/**
	 * True while in edit mode; only the Edit Profile button flips it.
	 */
	private boolean isEdited = false;
	/**
	 * File the camera writes its photo to; launchCamera sets it and onActivityResult reads it
	 * back.
	 */
	private File mFileTemp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_my_profile, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (HomeActivity) getActivity();
		profilePic = getView().findViewById(R.id.profilePic);
		shortBioGraphy = getView().findViewById(R.id.biography);
		posts = getView().findViewById(R.id.posts);
		followers = getView().findViewById(R.id.followers);
		following = getView().findViewById(R.id.follows);
		editProfile = getView().findViewById(R.id.editProfile);
		userName = getView().findViewById(R.id.userName);

		following.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent _search_detail = new Intent(getActivity(), SearchUserDetailsActivity.class);
				_search_detail.putExtra("userid", true);
				_search_detail.putExtra("favorites", true);
				startActivity(_search_detail);

			}
		});
		// Both counts open the same screen; the "favorites" extra is the only difference, true
		// from the following count and false from the posts count.
		posts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent _search_detail = new Intent(getActivity(), SearchUserDetailsActivity.class);
				_search_detail.putExtra("userid", true);
				_search_detail.putExtra("favorites", false);
				startActivity(_search_detail);

			}
		});
		// Fetching the user image.
		final ParseUser currentUser = ParseUser.getCurrentUser(); 
		ParseFile _userPic = currentUser.getParseFile("picture");
		// The picture bytes are fetched in the background and shown once decoded; on error only a
		// message is shown and the image view is left unchanged.
		_userPic.getDataInBackground(new GetDataCallback() {

			@Override
			public void done(byte[] bytes, ParseException e) {
				if (e != null) {
					activity.displayMessage("Error " + e.getMessage());
					return;
				}
				Bitmap imageData = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length);

				// Only a copy scaled to fit 95dp is shown; the decoded full-size bitmap is not
				// kept.
				profilePic.setImageBitmap(getScaledImage(imageData));

			}
		});

		// "favorites" is read as a list whose size is the following count; a missing or non-list
		// value shows 0.
		Object data = currentUser.get("favorites");
		if (data instanceof ArrayList<?>) {
			ArrayList<String> favorites = (ArrayList<String>) data;

			if(favorites!=null){
				following.setText(favorites.size() + "");
			}

		}else{
			following.setText("0");
		}


		// "posts" is stored on the user as a string and is shown as it is.
		String postsCount = currentUser.getString("posts");
		posts.setText(postsCount);

		shortBioGraphy.setText(currentUser.getString("bioDescription"));

		userName.setText(currentUser.getString("username"));

		editProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The first tap enters edit mode and the second saves and locks the fields again.
				// The UI returns to view mode at once while the save finishes in the background.
				if (!isEdited) {
					isEdited = true;
					editProfile.setText("Save Profile");
					profilePic.setClickable(true);
					shortBioGraphy.setEnabled(true);
				} else {
					saveUserInformation();

					isEdited = false;
					editProfile.setText("Edit Profile");
					profilePic.setClickable(false);
					shortBioGraphy.setEnabled(false);
				}

			}

		});

		profilePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Show Dialog to get the image from Camera Or Gallery.
				_showOptions = new ShowImageOptionsDialog(getActivity(),1);
				_showOptions.setImageOptionsListener(MyProfileFragment.this);
				_showOptions.show();
			}
		});
		// Setting the listener makes the picture clickable: it stays locked until Edit Profile.
		profilePic.setClickable(false);

	}


	/**
	 * Puts the bio on the user. If a new picture was picked, it is uploaded first as a JPEG at
	 * quality 100 and the user is saved afterwards; otherwise the user is saved directly. The
	 * loader is cancelled in every callback. If the file upload fails, the user, bio included, is
	 * not saved.
	 */
	private void saveUserInformation() {

		activity.showLoader();

		final ParseUser currentUser = ParseUser.getCurrentUser();
		currentUser.put("bioDescription", shortBioGraphy.getText().toString());

		if (userImage != null) {

			ByteArrayOutputStream _byteImage = new ByteArrayOutputStream();
			// Compresses the full-size bitmap, not the 95dp preview.
			userImage.compress(Bitmap.CompressFormat.JPEG,100,_byteImage);

			final ParseFile _userImage = new ParseFile(_byteImage.toByteArray());

			_userImage.saveInBackground(new SaveCallback() {

				@Override
				public void done(ParseException e) {
					if (e != null) {
						activity.cancelLoader();
						return;
					}

					// The user is pointed at the new file only once the file save has succeeded.
					currentUser.put("picture", _userImage);
					currentUser.saveInBackground(new SaveCallback() {

						@Override
						public void done(ParseException e) {

							activity.cancelLoader();

						}
					});

				}
			});

		} else {
			currentUser.saveInBackground(new SaveCallback() {

				@Override
				public void done(ParseException e) {

							activity.cancelLoader();

				}
			});
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any exception in either branch ends in one generic message. This includes a file
		// BitmapFactory cannot decode, because the null bitmap then fails in getScaledImage.
		try {

			// Gallery results need data for the picked URI. The camera branch ignores data and
			// reads the photo from mFileTemp.
			if (requestCode == RESULT_LOAD_IMG && resultCode == Activity.RESULT_OK && data != null) {
				Uri selectedImage = data.getData();
				// Resolves the content URI to a file path through the MediaStore DATA column, so
				// the image can be decoded from that path.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// get the file path of the picked image
				Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				String imgDecodableString;
				try {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					imgDecodableString = cursor.getString(columnIndex);
				} finally {
					// Closed in finally so the cursor is released even if the column lookup
					// throws.
					cursor.close();
				}

				showPickedImage(imgDecodableString);
			} else if (requestCode == IMAGE_CAPTURE&& resultCode == Activity.RESULT_OK) {
				showPickedImage(mFileTemp.getPath());
            }

		} catch (Exception e) {
			activity.displayMessage("Something went wrong");
		}
	}

	private void showPickedImage(String fileTempPath) {
		Bitmap bitmap = BitmapFactory.decodeFile(fileTempPath);
		Bitmap scaledImage =getScaledImage(bitmap);
		profilePic.setImageBitmap(scaledImage);
		// The unscaled bitmap is kept for upload while only the preview is shown.
		userImage = bitmap;

	}
	
	/* 
	 * Scales the image down so that its longer side fits 95dp.
	 */
	private Bitmap getScaledImage(Bitmap bitmapImage) {	
		final int PREVIEW_SIZE_DP=95;

		boolean isWidthMore=false;

		// A square image takes the height branch, which gives the same size.
		if(bitmapImage.getWidth()>bitmapImage.getHeight())
			isWidthMore=true;

		float density = getActivity().getResources().getDisplayMetrics().density;

		// With density 2.0, previewSize is 190: a 400x200 bitmap becomes 190x95, while 150x100
		// comes back unchanged.
		int previewSize = Math.round(PREVIEW_SIZE_DP * density);		

		if(isWidthMore)
		{
			if(bitmapImage.getWidth() <= previewSize)
				return bitmapImage;

			// Keeps the aspect ratio and truncates on the cast. At previewSize 190, a 400x201
			// bitmap gives 201/400*190 = 95.475, which becomes 95.
			double scaleSize = ((double)bitmapImage.getHeight())/bitmapImage.getWidth() * previewSize;

			// Passing false as the filter flag scales without bilinear filtering.
			return Bitmap.createScaledBitmap(bitmapImage, previewSize, (int)scaleSize, false);
		}else
		{
			if(bitmapImage.getHeight() <= previewSize)
				return bitmapImage;

			double scaleSize = ((double)bitmapImage.getWidth())/bitmapImage.getHeight() * previewSize;

			return Bitmap.createScaledBitmap(bitmapImage, (int)scaleSize, previewSize, false);
		}
	}
	
	/**
	 * Places the photo at temp_photo.jpg in the external storage root when that storage is
	 * mounted, and otherwise in the app's files directory. The same file name is used every time,
	 * so each new photo overwrites the last.
	 */
	private void launchCamera() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
		} else {
			mFileTemp = new File(getActivity().getFilesDir(), "temp_photo.jpg");
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri mImageCaptureUri;
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			} else {
				// Without external storage the camera writes through the internal storage provider.
				mImageCaptureUri = RentInternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			// Started from the fragment, so the result comes back to this fragment's
			// onActivityResult.
			startActivityForResult(intent, IMAGE_CAPTURE);
		} catch (ActivityNotFoundException e) {
			activity.displayMessage("No camera app found");
		}
	}

	/**
	 * The options dialog calls this with the chosen option. The dialog is closed and any loader
	 * hidden first. Then "Camera" or "Gallery", in any case, starts the matching picker, and any
	 * other value does nothing.
	 */
	public void onClick(String typeOfButton,int position) {
		_showOptions.cancel();
		activity.cancelLoader();
		if(typeOfButton.equalsIgnoreCase("Camera")){
			launchCamera();
		}else if(typeOfButton.equalsIgnoreCase("Gallery")){
			launchGallery();
		}
	}



	private void launchGallery() {
		// ACTION_PICK on the external images URI returns a content URI in the result data, which
		// onActivityResult turns into a file path.
		Intent galleryIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		
		startActivityForResult(galleryIntent, RESULT_LOAD_IMG);

	}

}
