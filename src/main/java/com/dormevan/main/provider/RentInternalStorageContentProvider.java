/*
 * Serves one file for every URI. openFile ignores the URI, creates temp_photo.jpg in the app's
 * files directory if it is absent, and opens it in the requested mode. getType always reports
 * JPEG. query and insert return null, and delete and update report zero rows.
 */
package com.dormevan.main.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Lets the camera write its photo into the app's files dir (temp_photo.jpg) when external storage
 * is not mounted: a camera app cannot write there by path.
 */
public class RentInternalStorageContentProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.dormevan.main.provider.RentInternalStorageContentProvider/");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File photo = new File(getContext().getFilesDir(), "temp_photo.jpg");
        try {
            // createNewFile leaves an existing file as it is, so a repeated call reopens the same
            // photo. An I/O error is rethrown as the checked exception that openFile declares.
            photo.createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        // parseMode turns a mode string such as "r" or "rw" into open flags and throws
        // IllegalArgumentException for a string it does not know.
        return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
