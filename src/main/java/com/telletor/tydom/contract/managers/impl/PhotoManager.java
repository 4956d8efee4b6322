/*
 * Reads and writes photo rows for one site through an Android ContentResolver, turning provider
 * rows (Photo) into AppPhoto objects and AppPhoto fields back into ContentValues. Every
 * site-scoped URI is built from the site's address and user, so the Site given to the constructor
 * decides which rows each call reaches. A photo's commands live in three separate link tables
 * handled by PhotoEndpointManager, PhotoGroupManager and PhotoScenarioManager. setPhotoCommands
 * clears and rewrites those tables, and getPhoto reads them back into the AppPhoto's command list.
 * createPhoto inserts a row and then re-reads it through getPhotoById, so the returned AppPhoto
 * holds the stored values.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.AppPhoto;
import com.telletor.tydom.contract.managers.IPhotoManager;
import com.telletor.tydom.contract.managers.ItemPhotoCommand;
import com.telletor.tydom.contract.model.Photo;
import com.telletor.tydom.contract.model.PhotoEndpoint;
import com.telletor.tydom.contract.model.PhotoGroup;
import com.telletor.tydom.contract.model.PhotoScenario;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhotoManager implements IPhotoManager
{
    private static Logger log = LoggerFactory.getLogger(PhotoManager.class);

    private Site _site;
    /**
     * Static, so it is shared by every PhotoManager: each constructor call replaces it, and all
     * instances then use the resolver passed last.
     */
    private static ContentResolver _contentResolver;

    public PhotoManager(ContentResolver contentResolver, Site site)
    {
        _site = site;
        _contentResolver = contentResolver;
    }

    @Override
    public AppPhoto createPhoto(long realUid, String name, String fichier, double alpha, double scale, int pos, boolean sample, boolean nameText)
    {
        ContentValues cv = new ContentValues();
        // -1 means no chosen id: the _id column is left out and the provider assigns one, while
        // any other value is inserted as the row id.
        if (realUid != -1)
            cv.put("_id", realUid);
        cv.put("name", name);
        cv.put("site_uid", _site._id());
        cv.put("file_name", fichier);
        cv.put("alpha", alpha);
        cv.put("scale", scale);
        cv.put("position", pos);
        cv.put("sample", sample);
        cv.put("name_text", nameText);

        Uri getUri = TydomContract.TydomPhotoContract.getUri(_site.address(), _site.user());
        Uri _uri = _contentResolver.insert(getUri, cv);
        // A null URI from insert means no row was created, and the caller gets null instead of an
        // AppPhoto.
        if (_uri == null)
        {
            log.debug("[createPhoto] photoIdUri is null!");
            return null;
        }
        // The new row's id is read from the returned URI and the row is fetched again, so the
        // AppPhoto carries the stored values; if that lookup finds nothing the result stays null.
        long photoUid = TydomContract.TydomPhotoContract.getPhotoUid(_uri);
        AppPhoto photoApp = null;
        Photo photo = getPhotoById(photoUid);
        if (photo != null)
        {
            photoApp = new AppPhoto(photoUid, photo.name(), photo.file_name(),
                    photo.alpha(), photo.scale(), photo.position(), photo.sample(), photo.name_text());
        }
        return photoApp;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AppPhoto createPhoto(String name, String file_name, double alpha, double scale, int position, boolean sample, boolean nameText)
    {
        // Passes -1 so the provider picks the id.
        return createPhoto(-1, name, file_name, alpha, scale, position, sample, nameText);
    }

    @Override
    public boolean updatePhoto(AppPhoto photo)
    {
        // All columns are written, and site_uid is set from this manager's site, not from the
        // AppPhoto; the row to change is chosen only by the id in the URI.
        ContentValues cv = new ContentValues();
        cv.put("name", photo.getName());
        cv.put("site_uid", _site._id());
        cv.put("file_name", photo.getFileName());
        cv.put("alpha", photo.getAlpha());
        cv.put("scale", photo.getScale());
        cv.put("position", photo.getPosition());
        cv.put("sample", photo.isSample());
        cv.put("name_text", photo.isNameText());

        int update = _contentResolver.update(TydomContract.TydomPhotoContract.getUriWithId(_site.address(), photo.getId(), _site.user()), cv, null, null);
        // update returns the number of rows changed: 0 gives false, and 1 or more gives true.
        return update == 0 ? false : true;
    }

    @Override
    public boolean photoExistInTable(Site site, long uid)
    {
        // Uses the site passed in, not the manager's own, so it can check a photo under another
        // site's address and user; a null cursor counts as absent.
        Uri getUriWithId = TydomContract.TydomPhotoContract.getUriWithId(site.address(), uid, site.user());
        Cursor cursor = _contentResolver.query(getUriWithId, null, null, null, null);
        if (cursor != null)
        {
            int count = cursor.getCount();
            cursor.close();
            return count != 0;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList<AppPhoto> getPhotos()
    {
        List<Photo> selectResult = getPhotoWithSelector(null);
        return getAppPhotos(selectResult);
    }

    @Override
    public boolean setPhotoCommands(long idPhoto, ArrayList<ItemPhotoCommand> commandList)
    {
        // The photo's existing endpoint, group and scenario links are deleted first, so the list
        // replaces its commands instead of adding to them; an empty list leaves the photo with
        // none.
        PhotoEndpointManager manager = new PhotoEndpointManager(_contentResolver, _site);
        manager.deleteByPhotoId(idPhoto);

        PhotoGroupManager groupManager = new PhotoGroupManager(_contentResolver,_site);
        groupManager.deleteByPhotoId(idPhoto);

        PhotoScenarioManager scenarioManager = new PhotoScenarioManager(_contentResolver, _site);
        scenarioManager.deleteByPhotoId(idPhoto);

        // Target types: 0 = endpoint, 1 = group, 2 = scenario
        for (ItemPhotoCommand command : commandList)
        {
            // A command whose type matches none of the three constants is skipped without error;
            // for example, a list of an endpoint, a scenario and an unknown type creates two
            // links.
            if (command.getTargetType() == ItemPhotoCommand.TYPE_ENDPOINT)
            {
                manager.createPhotoEndpoint(idPhoto, command.getTarget(), command.getX(), command.getY());
            }
            else if (command.getTargetType() == ItemPhotoCommand.TYPE_GROUP)
            {
                groupManager.createPhotoGroup(idPhoto, command.getTarget(), command.getX(), command.getY());
            }
            else if (command.getTargetType() == ItemPhotoCommand.TYPE_SCENARIO)
            {
                scenarioManager.createPhotoScenario(idPhoto, command.getTarget(), command.getX(), command.getY());
            }
        }
        // Always true: the results of the deletes and inserts are not checked.
        return true;
    }

    @Override
    public boolean deletePhotoWithId(long uid)
    {
        // Without a site no URI can be built, so nothing is deleted and false is returned.
        if (_site == null)
        {
            log.debug("[deletePhotoWithId] site not exists!");
            return false;
        }
        Uri getUriWithId = TydomContract.TydomPhotoContract.getUriWithId(_site.address(), uid, _site.user());
        log.debug("[deletePhotoWithId] delete photo [{}] request", uid);
        // delete returns the count of removed rows; the result is true only when at least one row
        // went.
        int resultDelete = _contentResolver.delete(getUriWithId, null, null);
        return resultDelete == 0 ? false : true;
    }

    @Override
    public boolean deletePhotoWithAppPhoto(AppPhoto photo)
    {
        return deletePhotoWithId(photo.getId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deletePhotos()
    {
        if (_site == null)
        {
            log.debug("[deletePhotoWithId] site not exists!");
            return false;
        }
        Uri getUri = TydomContract.TydomPhotoContract.getUri(_site.address(), _site.user());
        log.debug("[deletePhotoWithId] delete [{}] request");
        int resultDelete = _contentResolver.delete(getUri, null, null);
        return resultDelete == 0 ? false : true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AppPhoto getPhoto(long uid)
    {
        // Filters the site's photo table by _id; when no row matches, null is returned.
        List<Photo> photoCursorResult = getPhotoWithSelector("photo._id=" + uid);
        if (photoCursorResult.size() > 0)
        {
            ArrayList<ItemPhotoCommand> commandList = new ArrayList<>();
            // getAppPhotos collapses rows by _id, so with a single id the first element is that
            // photo.
            AppPhoto _photo = getAppPhotos(photoCursorResult).get(0);

            // The command list is built in a fixed order: endpoint links, then group links, then
            // scenario links, each with its target uid and its x and y narrowed from double to
            // float.
            PhotoEndpointManager manager = new PhotoEndpointManager(_contentResolver, _site);
            List<PhotoEndpoint> photoEndpoints = manager.getPhotoEndpoints(uid);
            for (PhotoEndpoint photoEndpoint : photoEndpoints)
            {
                ItemPhotoCommand command = new ItemPhotoCommand(ItemPhotoCommand.TYPE_ENDPOINT,
                        photoEndpoint.endpoint_uid(), (float) photoEndpoint.x(), (float) photoEndpoint.y());
                commandList.add(command);
            }
            PhotoGroupManager groupManager = new PhotoGroupManager(_contentResolver, _site);
            List<PhotoGroup> photoGroups = groupManager.getPhotoGroups(uid);
            for (PhotoGroup photoGroup : photoGroups)
            {
                ItemPhotoCommand command = new ItemPhotoCommand(ItemPhotoCommand.TYPE_GROUP,
                        photoGroup.group_uid(), (float) photoGroup.x(), (float) photoGroup.y());
                commandList.add(command);
            }
            PhotoScenarioManager scenarioManager = new PhotoScenarioManager(_contentResolver, _site);
            List<PhotoScenario> photoScenarios = scenarioManager.getPhotoScenarios(uid);
            for (PhotoScenario photoScenario : photoScenarios)
            {
                ItemPhotoCommand command = new ItemPhotoCommand(ItemPhotoCommand.TYPE_SCENARIO,
                        photoScenario.scenario_uid(), (float) photoScenario.x(), (float) photoScenario.y());
                commandList.add(command);
            }
            _photo.setCommandList(commandList);
            return _photo;
        }
        return null;
    }

    @Override
    public Photo getPhotoById(long uid)
    {
        Uri photoUri = TydomContract.TydomPhotoContract.getUriWithId(_site.address(), uid, _site.user());
        // Both the id URI and an explicit _id selection are passed; the first mapped row is
        // returned, or null when there is none.
        Cursor c = _contentResolver.query(photoUri, null, "photo._id=" + uid, null, null);
        List<Photo> photoResult = TydomContractUtils.getPhotosFromCursor(c);
        // The cursor is closed only after getPhotosFromCursor has mapped it.
        if (c != null)
            c.close();
        if (photoResult.size() > 0)
        {
            return photoResult.get(0);
        }
        return null;
    }

    /**
     * A null selection returns every photo row under this site's URI; the cursor is closed here
     * once mapped, so callers get a plain list.
     */
    private List<Photo> getPhotoWithSelector(String selection)
    {
        Uri photoUri = TydomContract.TydomPhotoContract.getUri(_site.address(), _site.user());
        Cursor queryCursor = _contentResolver.query(photoUri, null, selection, null, null);
        List<Photo> selectResult = TydomContractUtils.getPhotosFromCursor(queryCursor);
        if (queryCursor != null)
            queryCursor.close();
        return selectResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteAll()
    {
        // Unlike the other deletes, this URI does not include this manager's site address or user.
        final Uri uri = TydomContract.TydomPhotoContract.URI;
        _contentResolver.delete(uri, null, null);
    }

    /**
     * Conversion
     *
     * @param photos List to convert
     * @return List of AppPhoto
     */
    private ArrayList<AppPhoto> getAppPhotos(List<Photo> photos)
    {
        // Keyed by _id, so duplicate rows collapse to the last one mapped; the returned order
        // follows HashMap iteration, not cursor order.
        Map<Long, AppPhoto> photoAppList = new HashMap<>();
        for (Photo photo : photos)
        {
            photoAppList.put(photo._id(), new AppPhoto(photo._id(), photo.name(), photo.file_name(),
                    photo.alpha(), photo.scale(), photo.position(), photo.sample(), photo.name_text()));
        }
        ArrayList<AppPhoto> returnList = new ArrayList<>();
        for (AppPhoto photo : photoAppList.values())
            returnList.add(photo);
        return returnList;
    }

    @Override
    public boolean setPhotoPosition(AppPhoto photo, long position)
    {
        ContentValues cv = new ContentValues();
        // Only the position column is written, and the photo's other fields are left as stored.
        cv.put("position", position);
        int update = _contentResolver.update(TydomContract.TydomPhotoContract.getUriWithId(_site.address(), photo.getId(), _site.user()), cv, null, null);
        return update == 0 ? false : true;
    }
}
