/*
 * Shows a title-less dialog with two choices, taking a picture or choosing from the gallery, and
 * reports the choice to a listener along with the position given at construction. A tap passes
 * "Camera" or "Gallery" plus that position. If no listener has been set, taps do nothing.
 */
package com.dormevan.main.provider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dormevan.main.Constants.ImageOptionsListener;
import com.dormevan.main.R;

public class ShowImageOptionsDialog extends Dialog {

    private TextView take_a_pic, choose_image;
    private ImageOptionsListener imageOptionsListener;


    /**
     * Set once by the constructor and sent back unchanged in every callback, so the caller can
     * tell which item the choice belongs to.
     */
    private int position;

    public void setImageOptionsListener(ImageOptionsListener imageOptionsListener) {
        this.imageOptionsListener = imageOptionsListener;
    }

    public ImageOptionsListener getImageOptionsListener() {
        return imageOptionsListener;
    }

    public ShowImageOptionsDialog(Context context, int position) {
        super(context);
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android throws if a window feature is
        // requested after content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_seelect_options);

        take_a_pic = findViewById(R.id.take_a_pic);
        choose_image = findViewById(R.id.choose_from_gallery);

        take_a_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after the dialog is shown still
                // receives the click.
                if (getImageOptionsListener() != null) {
                    getImageOptionsListener().onClick("Camera", position);
                }

            }
        });
        choose_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getImageOptionsListener() != null) {
                    getImageOptionsListener().onClick("Gallery", position);
                }
            }
        });
    }
}
