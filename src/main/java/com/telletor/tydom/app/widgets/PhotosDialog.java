/*
 * A dialog without a title bar and with a transparent window background that shows three buttons
 * from photos_dialog_layout. Each button forwards its click to the matching method of the listener
 * given at construction. No button dismisses the dialog here, so closing it is left to the
 * listener.
 */
package com.telletor.tydom.app.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.telletor.tydom.app.R;

/**
 * Dialog to choose between taking a photo and picking one from the gallery
 */
public class PhotosDialog extends Dialog {

    // LISTENERS & CALLBACKS
    public OnClickButtonDialogListener buttonListener;

    public interface OnClickButtonDialogListener {
        void OnPhotosButtonDialogClick();
        void OnGalleryButtonDialogClick();
        void OnCancelButtonDialogClick();
    }

    public PhotosDialog(Context context, OnClickButtonDialogListener listener) {
        super(context);

        // The listener is read again at each click, so replacing the public field later redirects
        // clicks. It must be non-null by the time a button is pressed.
        this.buttonListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Android requires the window feature to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photos_dialog_layout);

        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Button "openCameraButton"
        Button openCameraButton = (Button) findViewById(R.id.photos_dialog_take_photo_button);
        openCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click goes through PhotosDialog.this because the anonymous listener has its
                // own this.
                PhotosDialog.this.buttonListener.OnPhotosButtonDialogClick();
            }
        });

        // Button "galleryButton"
        Button galleryButton = (Button) findViewById(R.id.photos_dialog_gallery_button);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotosDialog.this.buttonListener.OnGalleryButtonDialogClick();
            }
        });

        // Button "cancelButton"
        Button cancelButton = (Button) findViewById(R.id.photos_dialog_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotosDialog.this.buttonListener.OnCancelButtonDialogClick();
            }
        });
    }
}
