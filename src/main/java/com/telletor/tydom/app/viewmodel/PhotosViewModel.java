/*
 * Holds the editing state of one photo and the command keys placed on it. initialize must run
 * first: it loads the selected site, the photo manager and the site's photo directory, then starts
 * a new photo or loads an existing one. Keys are ItemPhotoCommand entries identified by target
 * type plus target id; the create methods add at most one per pair, and other methods move or
 * remove them. To save a new photo, call createNewPhotoWithNameAndFilename before
 * addPhotoToDatabase. The update and delete methods work on the loaded _currentPhoto. The name is
 * a bindable property that data binding refreshes through notifyPropertyChanged.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.telletor.tydom.app.BR;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.migration.parsing.FilesUtil;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.settings.photos.PhotosUtils;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.managers.AppPhoto;
import com.telletor.tydom.contract.managers.AppScenario;
import com.telletor.tydom.contract.managers.IPhotoManager;
import com.telletor.tydom.contract.managers.ItemPhotoCommand;
import com.telletor.tydom.contract.managers.impl.PhotoManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhotosViewModel extends BaseObservable implements INameViewModel {

    /**
     * Id meaning a new photo not yet stored; photoExists compares against it.
     */
    public static final int ID_NOT_SET = -1;

    private final Logger log = LoggerFactory.getLogger(PhotosViewModel.class);

    /**
     * Starts at 0, so initialize with photo id 0 on a fresh instance loads nothing, since _id
     * already equals it.
     */
    private long _id = 0;
    private long user;
    private IPhotoManager _photoManager;
    private Site site;
    private String name;
    private double _imageRatioX;
    private double _imageRatioY;
    /**
     * Set by every setName call, even with an unchanged name; reset by initialize.
     */
    public boolean _hasNameChanged;


    private AppPhoto _currentPhoto = null;
    private SettingItem _selectedPhotoItem = null;
    private ArrayList<ItemPhotoCommand> _itemPhotoCommandList = new ArrayList<ItemPhotoCommand>();
    private FilesUtil _filesUtil = null;
    private String _photoSitePath = null;
    private String _photoFilename = null;
    private String _photoFullPathFilename = null;
    private String _photoFullPath = null;

    public void initialize(Context context, long photo_id) {
        SiteManager currentSiteManager = new SiteManager(context.getContentResolver());
        site = currentSiteManager.getSelectedSite().site();
        user = currentSiteManager.getSelectedSite().site().user();
        _photoManager = new PhotoManager(context.getContentResolver(), site);
        _filesUtil = new FilesUtil(context);
        _photoSitePath = _filesUtil.getSiteDirectoryPath(site.address());
        _photoFullPath = _photoSitePath;
        _hasNameChanged = false;

        // ID_NOT_SET starts a fresh photo: empty key list, default name, no current photo loaded.
        if(photo_id == -1) {
            _itemPhotoCommandList.clear();
            _id = -1;
            name = context.getString(R.string.SETTINGS_PHOTOS_DEFAULT_NAME);
        }
        else if(_id != photo_id)
        {
            _currentPhoto = _photoManager.getPhoto(photo_id);
            _itemPhotoCommandList = _currentPhoto.getCommandsList();
            _id = _currentPhoto.getId();
            name = _currentPhoto.getName();
        }
    }

    public String generateFullPhotoFilename() {
        // The name is the day, month, year, 24-hour clock hour, minutes and seconds, so it is
        // unique only to the second.
        _photoFilename ="Tydom_photo_"+
                        new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date())
                        + ".png";
        // Directory and filename are joined with no separator added.
        _photoFullPathFilename = _photoFullPath + _photoFilename;
        return _photoFullPathFilename;
    }

    public String getPhotoFilename() {
        return _photoFilename;
    }

    public String getFullPhotoFilename() {
        return _photoFullPathFilename;
    }

    public void setPhotoFilename(String filename) {
        _photoFilename = filename;
    }

    public String getPhotoFullPath() {
        return _photoFullPath;
    }

    public String getPhotoSitePath() {
        return _photoSitePath;
    }

    public long getId() {
        return _id;
    }

    @Bindable
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        _hasNameChanged = true;
        this.name = name;
        // Also written to the loaded photo so updatePhotoToDatabase saves the new name.
        if(_currentPhoto != null)
            _currentPhoto.setName(name);
        // Tells data binding the bindable name changed so bound views refresh.
        notifyPropertyChanged(BR.name);
    }

    /**
     * False only after initialize with -1.
     */
    public boolean photoExists() {
        return this.getId() != ID_NOT_SET;
    }

    public void setSelectedPhotoItem(SettingItem item) {
        _selectedPhotoItem = item;
    }

    public SettingItem getSelectedPhotoItem() {
        return _selectedPhotoItem;
    }

    public List<ItemPhotoCommand> getItemPhotoCommandList() {
        return _itemPhotoCommandList;
    }

    public void setImageRatio(double imageRatioX, double imageRatioY) {
        _imageRatioX = imageRatioX;
        _imageRatioY = imageRatioY;
    }

    public double getImageRatioX() {
        return _imageRatioX;
    }

    public double getImageRatioY() {
        return _imageRatioY;
    }

    public void createKeyPhotoFromAppEndpoint(AppEndpoint endpoint, float posX, float posY) {
        long endpointTarget = endpoint.getId();
        ItemPhotoCommand keyPhoto = new ItemPhotoCommand(ItemPhotoCommand.TYPE_ENDPOINT, endpointTarget, posX, posY);

        /* Check if that Endpoint is not already present in the list! */
        for(ItemPhotoCommand ipc : _itemPhotoCommandList) {
            // Duplicates are found by type and target only, so a second call for the same endpoint
            // keeps the first position.
            if((ipc.getTargetType() == ItemPhotoCommand.TYPE_ENDPOINT) && (ipc.getTarget() == keyPhoto.getTarget())) {
                log.debug("addKeyPhotoFromEndpoint. Endpoint {} is already presents in the list!");
                return;
            }
        }


        if(!_itemPhotoCommandList.contains(keyPhoto))
            _itemPhotoCommandList.add(keyPhoto);
    }

    public void createKeyPhotoFromGroup(AppGroup group, float posX, float posY) {
        long targetItem = group.getId();
        ItemPhotoCommand keyPhoto = new ItemPhotoCommand(ItemPhotoCommand.TYPE_GROUP, targetItem, posX, posY);

        /* Check if that Group is not already present in the list! */
        for(ItemPhotoCommand ipc : _itemPhotoCommandList) {
            // Same type and target check as for endpoints, so an endpoint and a group sharing an
            // id can both have keys.
            if((ipc.getTargetType() == ItemPhotoCommand.TYPE_GROUP) && (ipc.getTarget() == keyPhoto.getTarget())) {
                log.debug("createKeyPhotoFromGroup. Group {} is already presents in the list!");
                return;
            }
        }


        if(!_itemPhotoCommandList.contains(keyPhoto))
            _itemPhotoCommandList.add(keyPhoto);
    }

    public void createKeyPhotoFromScenario(AppScenario scenario, float posX, float posY) {
        long targetItem = scenario.getId();
        ItemPhotoCommand keyPhoto = new ItemPhotoCommand(ItemPhotoCommand.TYPE_SCENARIO, targetItem, posX, posY);

        /* Check if that Scenario is not already present in the list! */
        for(ItemPhotoCommand ipc : _itemPhotoCommandList) {
            if((ipc.getTargetType() == ItemPhotoCommand.TYPE_SCENARIO) && (ipc.getTarget() == keyPhoto.getTarget())) {
                log.debug("createKeyPhotoFromScenario. Scenario {} is already presents in the list!");
                return;
            }
        }

        if(!_itemPhotoCommandList.contains(keyPhoto))
            _itemPhotoCommandList.add(keyPhoto);
    }

    /**
     * Only the first matching key moves; no match leaves the list unchanged.
     */
    public void updatePhotoKeyPosition(int targetType, long target, float posX, float posY) {
        for(ItemPhotoCommand ipc: _itemPhotoCommandList) {
            // Matches on type and target, since an endpoint and a group may have the same id.
            if((ipc.getTargetType() == targetType) && (ipc.getTarget() == target)) {
                ipc.setX(posX);
                ipc.setY(posY);
                break;
            }
        }
    }

    public boolean createNewPhotoWithNameAndFilename(String name, String filename) {
        // addPhotoToDatabase later reads getAlpha, getScale and isNameText from this object, so
        // these constructor values become the stored ones.
        _currentPhoto = new AppPhoto(0, name, filename, 255, 0.75f, 0, false, true);

        if(_currentPhoto == null)
            return false;

        // Links the current key list to the new photo before it is stored.
        _currentPhoto.setCommandList(_itemPhotoCommandList);

        return true;
    }

    /**
     * Needs _currentPhoto set by createNewPhotoWithNameAndFilename. A null filename is stored as
     * an empty string, and the name comes from this view model's field.
     */
    public AppPhoto addPhotoToDatabase() {
        String dbFilename = _currentPhoto.getFileName();
        if(dbFilename == null)
            dbFilename = "";

        AppPhoto newPhoto = _photoManager.createPhoto(-1,name, dbFilename, _currentPhoto.getAlpha(), _currentPhoto.getScale(), 35, false, _currentPhoto.isNameText());
        long id = newPhoto.getId();
        // Keys are saved under the id the manager returned for the new photo, not under the -1
        // passed in.
        _photoManager.setPhotoCommands(id, _itemPhotoCommandList);
        return newPhoto;
    }


    public boolean updatePhotoToDatabase() {
        boolean resultUpdate = _photoManager.updatePhoto(_currentPhoto);
        boolean resultCommands = _photoManager.setPhotoCommands(_currentPhoto.getId(), _itemPhotoCommandList);
        // The non-short-circuit & makes both calls run; true only if the photo and its commands
        // were both saved.
        return resultUpdate & resultCommands;
    }

    public boolean updatePhotoImage(String filename) {
        _currentPhoto.setFileName(filename);

        // Saves the whole current photo, not just the filename.
        return _photoManager.updatePhoto(_currentPhoto);
    }

    public boolean deletePhotoFromDatabase() {
        // The data file is removed through PhotosUtils, which is given this view model, before the
        // database row is deleted.
        PhotosUtils photosUtils = new PhotosUtils(null, null, this);
        photosUtils.removePhotoFromDataDirectory();
        return _photoManager.deletePhotoWithAppPhoto(_currentPhoto);
    }

    public AppPhoto getPhoto() {
        return _currentPhoto;
    }

    public List<AppPhoto> getPhotosList() {
        return _photoManager.getPhotos();
    }

    public void removePhotoKey(int targetType, long target) {
        for(ItemPhotoCommand ipc: _itemPhotoCommandList) {
            if((ipc.getTargetType() == targetType) && (ipc.getTarget() == target)) {
                // Removing inside the for-each is only valid because the loop breaks right after.
                // Matching is by type and target, as in updatePhotoKeyPosition.
                _itemPhotoCommandList.remove(ipc);
                // Ends after the first match, so at most one key is removed.
                break;
            }
        }
    }


}
