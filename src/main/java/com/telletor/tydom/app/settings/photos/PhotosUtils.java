/*
 * Moves photo images into the site's data directory and reads them back. A camera shot or a
 * gallery pick is decoded to a bitmap and written as a PNG to a file name the view model
 * generates. Reading and removing go through the view model's current photo and its site path. The
 * helpers also check and request the camera and storage permissions these steps need; requests are
 * answered by the activity.
 */
package com.telletor.tydom.app.settings.photos;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.telletor.tydom.app.viewmodel.PhotosViewModel;
import com.telletor.tydom.contract.managers.AppPhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Photo files of the site: a camera or gallery picture is stored as a PNG in the site's data
 * directory under a new name of the view model; the current photo of the view model is read from
 * and removed from there.
 */
public class PhotosUtils {

    private final Logger log = LoggerFactory.getLogger(PhotosUtils.class);

    /**
     * Requested together in one dialog, whichever of camera or gallery is used.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Activity _activity;
    private Context _context;
    /**
     * Supplies the target file name, the site path and the current photo.
     */
    private PhotosViewModel _photosViewModel;

    public PhotosUtils(Activity activity, Context context, PhotosViewModel photosViewModel) {
        _activity = activity;
        _context = context;
        _photosViewModel = photosViewModel;
    }

    /** The camera wrote its picture to <external storage>/tmp.png (EXTRA_OUTPUT of the callers). */
    public void storeCameraPhotoIntoAppDataDirectory() {
        File tmp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp.png");
        // An image that fails to decode arrives as null and is only logged by storeBitmap.
        storeBitmap(BitmapFactory.decodeFile(tmp.getAbsolutePath()));
        // The temporary file is deleted whether or not the picture was stored.
        tmp.delete();
    }

    public void getBitmapFromGalleryAndStoreIt(Context context, Intent data) {
        // The stream is closed by try-with-resources on both success and failure.
        try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
            storeBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            log.error("Cannot read the picked picture {}", data.getData(), e);
        }
    }

    private void storeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            log.error("No picture to store");
            return;
        }
        try (FileOutputStream out = new FileOutputStream(_photosViewModel.generateFullPhotoFilename())) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            log.error("Cannot store the picture", e);
        }
    }

    public boolean hasCameraPermissions() {
        // The camera writes its picture to external storage, hence the write permission next to
        // the camera one.
        return granted(Manifest.permission.CAMERA) && granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean checkGalleryPermissions(int requestCode) {
        return granted(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(_context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The answer reaches the activity's onRequestPermissionsResult with this request code. */
    public void requestNecessaryPermissions(int requestCode) {
        ActivityCompat.requestPermissions(_activity, PERMISSIONS, requestCode);
    }

    public Bitmap getPhotoBitmap() {
        AppPhoto photo = _photosViewModel.getPhoto();
        if (photo == null) {
            return null;
        }
        // Plain concatenation, so the site path must end with a separator. Returns null when the
        // model holds no photo.
        return BitmapFactory.decodeFile(_photosViewModel.getPhotoSitePath() + photo.getFileName());
    }

    /** Scales the image to fit in maxWidth x maxHeight, keeping its aspect ratio. */
    public static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxWidth <= 0 || maxHeight <= 0) {
            // A non-positive bound returns the original image unchanged.
            return image;
        }
        float ratioBitmap = (float) image.getWidth() / image.getHeight();
        int width = maxWidth;
        int height = maxHeight;
        // The box is compared with the image's ratio. Example: a 400x200 image (ratio 2.0) in
        // 300x300: 1.0 > 2.0 is false, so the height becomes 300 / 2 = 150 and the result is
        // 300x150. A 200x400 image gives 150x300. Smaller images are scaled up to the box.
        if ((float) maxWidth / maxHeight > ratioBitmap) {
            width = (int) (maxHeight * ratioBitmap);
        } else {
            height = (int) (maxWidth / ratioBitmap);
        }
        // The floor of 1 keeps a very thin image from getting a zero side, which
        // createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(image, Math.max(width, 1), Math.max(height, 1), true);
    }

    public void removePhotoFromDataDirectory() {
        // Deletes the file of the model's current photo.
        new File(_photosViewModel.getPhotoSitePath() + _photosViewModel.getPhoto().getFileName()).delete();
    }
}
