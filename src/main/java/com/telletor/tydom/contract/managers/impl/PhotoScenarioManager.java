/*
 * Manages the rows that link a photo to a scenario, each with x and y coordinates, using the same
 * ContentResolver pattern as the photo table. Queries and deletes pick rows by photo_uid and
 * scenario_uid under the scenario-link URI built from the site's address and user. PhotoManager
 * calls deleteByPhotoId and createPhotoScenario when it rewrites a photo's commands, and
 * getPhotoScenarios(long) when it reads them back.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.PhotoScenario;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhotoScenarioManager
{
    private static Logger log = LoggerFactory.getLogger(PhotoScenarioManager.class);
    private Site _site;
    /**
     * Static and shared across instances; each constructor overwrites it with its own argument.
     */
    private static ContentResolver _contentResolver;

    public PhotoScenarioManager(ContentResolver cr, Site site)
    {
        _contentResolver = cr;
        _site = site;
    }

    public PhotoScenario createPhotoScenario(long photoId, long scenarioId, double x, double y)
    {
        ContentValues cv = new ContentValues();
        cv.put("photo_uid", photoId);
        cv.put("scenario_uid", scenarioId);
        cv.put("x", x);
        cv.put("y", y);
        Uri getUri = TydomContract.TydomPhotoScenarioContract.getUri(_site.address(), _site.user());

        // The insert result replaces the table URI, so the query below reads back the inserted
        // row; a null result means no row was created.
        getUri = _contentResolver.insert(getUri, cv);
        if (getUri == null)
        {
            log.debug("[createdPhotoScenario] PhotoScenarioIdUri is null!");
            return null;
        }
        log.debug("[createdPhotoScenario] create PhotoScenario uri: {}", getUri.toString());
        Cursor cursor = _contentResolver.query(getUri, null, null, null, null);
        // Returns whatever the first row maps to, and the cursor is closed after mapping.
        PhotoScenario result = TydomContractUtils.getFirstPhotoScenarioFromCursor(cursor);

        if (cursor != null)
            cursor.close();
        return result;
    }

    public ArrayList<PhotoScenario> getPhotoScenarios(long idPhoto)
    {
        Uri selectUri = TydomContract.TydomPhotoScenarioContract.getUri(_site.address(), _site.user());
        Cursor query = _contentResolver.query(selectUri, null,
                "photo_uid=" + idPhoto, null, null);
        // A null cursor gives null, not an empty list; a cursor with no rows gives an empty list,
        // because moveToNext starts from before the first row.
        if (query != null)
        {
            ArrayList<PhotoScenario> photoScenarios = new ArrayList<>();
            while (query.moveToNext())
            {
                PhotoScenario photoScenario = PhotoScenario.SELECT_ALL_MAPPER.map(query);
                photoScenarios.add(photoScenario);
            }
            query.close();
            return photoScenarios;
        }
        return null;
    }

    private PhotoScenario getPhotoScenarioById(long uid)
    {
        Uri photoUri = TydomContract.TydomPhotoScenarioContract.getUriWithId(_site.address(), uid, _site.user());
        // Combines the id URI with an explicit _id filter and returns the first mapped row, or
        // null.
        Cursor c = _contentResolver.query(photoUri, null, "photo_scenario._id=" + uid, null, null);
        List<PhotoScenario> photoScenarioResult = TydomContractUtils.getPhotoScenariosFromCursor(c);
        if (c != null)
            c.close();
        if (photoScenarioResult.size() > 0)
        {
            return photoScenarioResult.get(0);
        }
        return null;
    }

    public ArrayList<PhotoScenario> getPhotoScenarios(long idPhoto, long idScenario)
    {
        Uri selectUri = TydomContract.TydomPhotoScenarioContract.getUri(_site.address(), _site.user());
        Cursor query = _contentResolver.query(selectUri, null,
                "photo_uid=" + idPhoto + " and photo_scenario.scenario_uid=" + idScenario,
                null, null);
        if (query != null)
        {
            ArrayList<PhotoScenario> photoScenarios = new ArrayList<>();
            // moveToFirst guards the do-while, so an empty cursor adds nothing; the result matches
            // the moveToNext loop in the single-id version.
            if (query.moveToFirst())
            {
                do
                {
                    PhotoScenario photoScenario = PhotoScenario.SELECT_ALL_MAPPER.map(query);
                    photoScenarios.add(photoScenario);
                } while (query.moveToNext());
            }
            query.close();
            return photoScenarios;
        }
        return null;
    }

    public boolean deleteByPhotoScenarioId(long idPhoto, long idScenario)
    {
        if (_site == null)
        {
            log.debug("[deleteByPhotoScenarioId] site not exists!");
            return false;
        }
        Uri getUri = TydomContract.TydomPhotoScenarioContract.getUri(_site.address(), _site.user());
        log.debug("[deleteByPhotoScenarioId] delete deleteByPhotoScenarioId [{}] request", getUri);
        // Removes only links that match both ids; for example, photo 3 with scenario 8 leaves
        // photo 3's links to other scenarios in place. Returns true when at least one row was
        // deleted.
        int resultDelete = _contentResolver.delete(getUri,
                "photo_scenario.photo_uid=" + idPhoto + " and "
                        + "photo_scenario.scenario_uid=" + idScenario, null);
        return resultDelete == 0 ? false : true;
    }

    public boolean deleteByPhotoId(long idPhoto)
    {
        if (_site == null)
        {
            log.debug("[deleteByPhotoId] site not exists!");
            return false;
        }
        Uri getUri = TydomContract.TydomPhotoScenarioContract.getUri(_site.address(), _site.user());
        log.debug("[deleteByPhotoId] delete deleteByPhotoId [{}] request", getUri);
        // Clears every scenario link of the photo; when there are none it returns false, which
        // setPhotoCommands does not check.
        int resultDelete = _contentResolver.delete(getUri, "photo_scenario.photo_uid=" + idPhoto, null);
        return resultDelete == 0 ? false : true;
    }

    public void deleteAll()
    {
        // Uses the contract's fixed URI, which carries no site address or user.
        final Uri uri = TydomContract.TydomPhotoScenarioContract.URI;
        _contentResolver.delete(uri, null, null);
    }

}
