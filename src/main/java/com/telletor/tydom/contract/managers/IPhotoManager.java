/*
 * Declares creation, positioning, command assignment, update, deletion and lookup of photos.
 * getPhoto returns the AppPhoto while getPhotoById returns the Photo model type; deletion is
 * offered by id, by AppPhoto, or for all photos at once.
 */
package com.telletor.tydom.contract.managers;

import com.telletor.tydom.contract.model.Photo;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;

public interface IPhotoManager {

    AppPhoto createPhoto(String name, String fileName, double alpha, double scale, int position, boolean isSample, boolean isNameText);

    AppPhoto createPhoto(long id, String name, String fileName, double alpha, double scale, int position, boolean isSample, boolean isNameText);
    AppPhoto getPhoto(long id);
    boolean setPhotoPosition(AppPhoto photo, long position);
    boolean setPhotoCommands(long id, ArrayList<ItemPhotoCommand> photoCommands);
    boolean updatePhoto(AppPhoto photo);

    boolean deletePhotoWithId(long id);

    boolean deletePhotos();

    ArrayList<AppPhoto> getPhotos();

    boolean deletePhotoWithAppPhoto(AppPhoto appPhoto);

    /**
     * Takes the Site explicitly to check a photo id against it.
     */
    boolean photoExistInTable(Site site, long id);

    Photo getPhotoById(long id);

    void deleteAll();

}
