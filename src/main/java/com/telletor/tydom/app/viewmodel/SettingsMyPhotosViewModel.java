/*
 * Turns the selected site's photos into settings rows and writes back exchanged positions. The
 * PhotoManager is bound to the site selected in the constructor. Both list builders sort the
 * photos and emit a header followed by one row per photo; they differ only in row type and whether
 * rows can be dragged.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.contract.managers.AppPhoto;
import com.telletor.tydom.contract.managers.IPhotoManager;
import com.telletor.tydom.contract.managers.impl.PhotoManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsMyPhotosViewModel {
    private Logger log = LoggerFactory.getLogger(SettingsMyPhotosViewModel.class);
    private IPhotoManager photosManager;

    public SettingsMyPhotosViewModel(Context context) {
        final SiteManager siteManager = new SiteManager(context.getContentResolver());

        final Site site = siteManager.getSelectedSite().site();
        photosManager = new PhotoManager(context.getContentResolver(), site);
    }

    public List<SettingItem> getSettingItemList(Context context) {

        ArrayList<SettingItem> listItems = new ArrayList<>();

        ArrayList<AppPhoto> photos = photosManager.getPhotos();
        // Collections.sort reorders the list returned by getPhotos in place, using AppPhoto's
        // natural ordering.
        Collections.sort(photos);
        // With no photos the result is empty, with no header. Otherwise the header (id -1, type 0)
        // comes first, so photo rows start at index 1.
        if (photos.size() > 0) {
            listItems.add(new SettingItem(-1, context.getResources().getString(R.string.SETTINGS_MY_PHOTOS), 0));
            for (AppPhoto photo : photos) {
                SettingItem item = new SettingItem(photo.getId(), photo.getName(), 8, null);
                item.setDraggable(true);
                listItems.add(item);
            }
        }
        return listItems;
    }

    public List<SettingItem> getSettingItemListCheckable(Context context) {

        ArrayList<SettingItem> listItems = new ArrayList<>();

        ArrayList<AppPhoto> photos = photosManager.getPhotos();
        Collections.sort(photos);
        if (photos.size() > 0) {
            listItems.add(new SettingItem(-1, context.getResources().getString(R.string.SETTINGS_MY_PHOTOS), 0));
            for (AppPhoto photo : photos) {
                // Checkable variant: rows use type 16 and cannot be dragged, with the same header
                // and order as getSettingItemList.
                SettingItem item = new SettingItem(photo.getId(), photo.getName(), 16, null);
                item.setDraggable(false);
                listItems.add(item);
            }
        }
        return listItems;
    }

    /**
     * The indices both select ids in the given list and become the stored positions. The photo
     * read at previousPosition gets newPosition, and the photo read at newPosition gets
     * previousPosition. The list is only read.
     */
    public void swapPhotos(List<SettingItem> list, int previousPosition, int newPosition) {
        long previousID = list.get(previousPosition).getId();
        AppPhoto photoPrevious = photosManager.getPhoto(previousID);
        photosManager.setPhotoPosition(photoPrevious, newPosition);

        long newID = list.get(newPosition).getId();
        AppPhoto photoNEW = photosManager.getPhoto(newID);
        photosManager.setPhotoPosition(photoNEW, previousPosition);
    }

    public int getNumberOfPhotos() {
        // Fetches the photos again on each call rather than counting rows already built.
        return photosManager.getPhotos().size();
    }
}
