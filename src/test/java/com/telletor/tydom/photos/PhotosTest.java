/*
 * Robolectric tests of photos with keys. Each test starts with a connected site holding a lamp and
 * the scenario Evening, plus an open settings screen. Photos are either built through the settings
 * UI (pick from the gallery, name, add keys, save) or created straight through PhotoManager. They
 * are then checked in PhotosActivity or in the key editor. The helpers tap, find, shown and click
 * drive the views by their text or id, and each idles the main looper after acting. settingsScreen
 * is opened in the setup and closed in leave; tests that open PhotosActivity close it themselves.
 */
package com.telletor.tydom.photos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.light.LightControlFragment;
import com.telletor.tydom.app.photos.PhotosActivity;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.settings.photos.SettingsPhotosManageKeysFragment;
import com.telletor.tydom.app.widgets.LightListControlView;
import com.telletor.tydom.contract.managers.AppPhoto;
import com.telletor.tydom.contract.managers.ItemPhotoCommand;
import com.telletor.tydom.contract.managers.impl.AppEndpointManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.PhotoManager;
import com.telletor.tydom.contract.managers.impl.ScenarioManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.home.DeviceFixture;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Photos with keys, managed from the settings and used from the photos tab. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    /**
     * The application context, set in the setup and shared by the helpers.
     */
    private Context context;
    private Site site;
    /**
     * Id of the Evening scenario, which the scenario key must send when tapped.
     */
    private long scenarioId;
    /**
     * Kept as a controller so leave can drive the settings screen through pause, stop and destroy.
     */
    private ActivityController<SettingsActivity> settingsScreen;

    @Before
    public void siteWithALampAndAScenario() throws Exception {
        context = RuntimeEnvironment.getApplication();
        site = DeviceFixture.connectedSite();
        // Adds lamp 1002 of usage light with level 1. This is the only light endpoint; later tests
        // take it as element 0.
        DeviceFixture.level(site, 1002, "Lamp", "light", 1);
        scenarioId = new ScenarioManager(context.getContentResolver(), site)
                .createScenario("Evening", PictosUtils.getDefaultScenarioPicto(context), 0).getId();
        // Storage read permission is granted before the settings open, so picking a picture from
        // the gallery is not stopped by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        settingsScreen = Robolectric.buildActivity(SettingsActivity.class).setup();
        DeviceFixture.idle();
    }

    @After
    public void leave() {
        settingsScreen.pause().stop().destroy();
    }

    /** Taps what shows this text, or the nearest clickable view around it, as a finger does. */
    static void tap(Activity activity, String text) {
        // The text must be shown and have a clickable view at or above it. find returns the first
        // shown match in depth-first order, and the loop climbs parents until one is clickable.
        View v = find(activity.getWindow().getDecorView(), text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        DeviceFixture.idle();
    }

    /**
     * Depth-first search in child order that returns the first shown TextView whose text equals
     * the given text, or null when none matches.
     */
    static View find(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The fragment currently in the container. It may be null when nothing has been placed there.
     */
    static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Expects the shown fragment to have a view holding the id. The click is followed by idling so
     * that any fragment change has happened when the method returns.
     */
    static void click(FragmentActivity activity, int id) {
        shown(activity).getView().findViewById(id).performClick();
        DeviceFixture.idle();
    }

    /** A small picture in the phone's storage, as a gallery app hands it back. */
    Uri picture() throws Exception {
        // Writes a 40x30 PNG to the cache directory, overwriting any earlier garden.png, and
        // returns a file Uri for it.
        File file = new File(context.getCacheDir(), "garden.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Settings > Photos > create, from the gallery. */
    SettingsActivity pickFromGallery() throws Exception {
        SettingsActivity settings = settingsScreen.get();
        tap(settings, context.getString(R.string.COMMON_PHOTOS));
        // Opens the photo-creation dialog, whose gallery button starts the pick below.
        tap(settings, context.getString(R.string.SETTINGS_PHOTOS_CREATE));
        ShadowDialog.getLatestDialog().findViewById(R.id.photos_dialog_gallery_button).performClick();
        // Pops the queued pick request, then delivers RESULT_OK with the picture's Uri as data, as
        // the gallery would.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
        DeviceFixture.idle();
        return settings;
    }

    /** A photo from the gallery named "Garden", with keys for the lamp and the scenario. */
    AppPhoto addGardenPhoto() throws Exception {
        SettingsActivity settings = pickFromGallery();
        tap(settings, context.getString(R.string.SETTINGS_NAME));
        ((EditText) shown(settings).getView().findViewById(R.id.settings_photo_name_edit_text)).setText("Garden");
        // Back from the name editor must return to the photo screen, now titled Garden.
        click(settings, R.id.back_button);
        assertEquals("Garden", ((TextView) shown(settings).getView().findViewById(R.id.settings_my_photo_text_item)).getText().toString());

        // Adds one key each for the lamp and the Evening scenario. After the first key the
        // manage-keys fragment may already be shown, so it is opened only when it is not.
        for (String key : new String[]{"Lamp", "Evening"}) {
            if (!(shown(settings) instanceof SettingsPhotosManageKeysFragment)) {
                tap(settings, context.getString(R.string.SETTINGS_PHOTOS_MANAGE_ITEMS));
            }
            // "+" on the photo's toolbar opens the list of devices, groups and scenarios.
            ((ViewGroup) shown(settings).getView().findViewById(R.id.settings_photos_manage_keys_custom_tab_layout)).getChildAt(0).performClick();
            DeviceFixture.idle();
            tap(settings, key);
        }
        // Back from the key editor, then the add button saves the photo. Exactly one photo must be
        // stored afterwards.
        click(settings, R.id.settings_photos_manage_keys_back_button);
        tap(settings, context.getString(R.string.photos_add));

        PhotoManager photos = new PhotoManager(context.getContentResolver(), site);
        assertEquals(1, photos.getPhotos().size());
        // Read again by id, so the returned photo carries the commands stored for its keys.
        return photos.getPhoto(photos.getPhotos().get(0).getId());
    }

    File file(AppPhoto photo) {
        // The path is the view model's site path joined directly to the file name, with no
        // separator added in between.
        return new File(settingsScreen.get().getPhotosViewModel().getPhotoSitePath() + photo.getFileName());
    }

    @Test
    public void photoFromTheGalleryIsNamedAndGetsADeviceKeyAndAScenarioKey() throws Exception {
        AppPhoto garden = addGardenPhoto();
        assertEquals("Garden", garden.getName());
        // Two commands are stored, one for each key added.
        assertEquals(2, garden.getCommandsList().size());
        assertTrue(file(garden).exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void keysOnThePhotoOpenTheDeviceAndRunTheScenario() throws Exception {
        addGardenPhoto();
        ActivityController<PhotosActivity> screen = Robolectric.buildActivity(PhotosActivity.class).setup();
        PhotosActivity photos = screen.get();
        DeviceFixture.idle();
        assertNotNull(((ImageView) shown(photos).getView().findViewById(R.id.photo_control_fragment_photo_view)).getDrawable());
        ViewGroup keys = shown(photos).getView().findViewById(R.id.photo_control_fragment_root_view);
        // The lamp key is the LightListControlView child. The scenario key is reached as the first
        // child of the first child of a ViewGroup child; if several children match, the last one
        // is kept.
        View lamp = null, scenario = null;
        for (int i = 0; i < keys.getChildCount(); i++) {
            View key = keys.getChildAt(i);
            if (key instanceof LightListControlView) lamp = key;
            if (key instanceof ViewGroup) scenario = ((ViewGroup) ((ViewGroup) key).getChildAt(0)).getChildAt(0);
        }
        View photo = shown(photos).getView().findViewById(R.id.photo_control_fragment_photo_view);
        int[] centre = new int[2], key = new int[2];
        photo.getLocationInWindow(centre);
        lamp.getLocationInWindow(key);
        // The lamp key's top-left corner must sit at the photo's centre. For example, a 400x300
        // photo at (0,100) puts the key at (200,250).
        assertArrayEquals(new int[]{centre[0] + photo.getWidth() / 2, centre[1] + photo.getHeight() / 2}, key);
        scenario.performClick();
        DeviceFixture.idle();
        // The scenario key must send putScenario with the scenario's id as the last argument.
        assertTrue(DeviceFixture.lastSent("putScenario").endsWith(", " + scenarioId + "]"));
        lamp.performClick();
        DeviceFixture.idle();
        // Tapping the lamp key replaces the photo's fragment with the lamp's control screen in the
        // same activity.
        assertTrue(shown(photos) instanceof LightControlFragment);
        screen.pause().stop().destroy();
    }

    @Test
    public void photosTabComesBackOnTheFirstPhotoWhenTheChosenOneWasDeleted() {
        PhotoManager photos = new PhotoManager(context.getContentResolver(), site);
        photos.createPhoto("Garden", "garden.png", 1, 1, 0, false, true);
        AppPhoto kitchen = photos.createPhoto("Kitchen", "kitchen.png", 1, 1, 1, false, true);
        ActivityController<PhotosActivity> screen = Robolectric.buildActivity(PhotosActivity.class).setup();
        DeviceFixture.idle();
        TabLayout tabs = shown(screen.get()).getView().findViewById(R.id.photo_control_fragment_control_tab_layout);
        // The second photo's tab is chosen. Then, while the screen is stopped, that photo is
        // deleted before the screen comes back.
        tabs.getTabAt(1).select();
        screen.pause().stop();
        photos.deletePhotoWithId(kitchen.getId());
        screen.start().resume();
        DeviceFixture.idle();
        assertEquals(1, tabs.getTabCount());
        // After resuming, only Garden remains, and the tab layout falls back to position 0.
        assertEquals(0, tabs.getSelectedTabPosition());
        screen.pause().stop().destroy();
    }

    @Test
    public void lampAndLightGroupWithTheSameIdBothGetAKey() {
        long lamp = new AppEndpointManager(context.getContentResolver()).getEndpointsListByFirstUsage(site, "light").get(0).getId();
        // A light group is created with the lamp's id as its own, so both items share one id.
        new GroupManager(context.getContentResolver()).createGroup(site, lamp, "Upstairs", "picto_lamp", false, "light", "", 0, false);
        PhotoManager photos = new PhotoManager(context.getContentResolver(), site);
        AppPhoto garden = photos.createPhoto("Garden", "garden.png", 1, 1, 0, false, true);
        // The two commands share the id and differ only in their first argument and their position
        // (20,20 and 60,60). Both must give a light key, so keys cannot be told apart by id alone.
        photos.setPhotoCommands(garden.getId(), new ArrayList<>(Arrays.asList(new ItemPhotoCommand(0, lamp, 20, 20), new ItemPhotoCommand(1, lamp, 60, 60))));
        ActivityController<PhotosActivity> screen = Robolectric.buildActivity(PhotosActivity.class).setup();
        DeviceFixture.idle();
        ViewGroup keys = shown(screen.get()).getView().findViewById(R.id.photo_control_fragment_root_view);
        int lights = 0;
        for (int i = 0; i < keys.getChildCount(); i++) {
            if (keys.getChildAt(i) instanceof LightListControlView) lights++;
        }
        assertEquals(2, lights);
        screen.pause().stop().destroy();
    }

    @Test
    public void groupKeyDraggedOnThePhotoMovesAndTheLampKeyWithTheSameIdStays() throws Exception {
        long lamp = new AppEndpointManager(context.getContentResolver()).getEndpointsListByFirstUsage(site, "light").get(0).getId();
        new GroupManager(context.getContentResolver()).createGroup(site, lamp, "Upstairs", "picto_lamp", false, "light", "", 0, false);
        PhotoManager photos = new PhotoManager(context.getContentResolver(), site);
        AppPhoto garden = photos.createPhoto("Garden", "garden.png", 1, 1, 0, false, false);
        photos.setPhotoCommands(garden.getId(), new ArrayList<>(Arrays.asList(new ItemPhotoCommand(0, lamp, 20, 20), new ItemPhotoCommand(1, lamp, 60, 60))));
        SettingsActivity settings = settingsScreen.get();
        tap(settings, context.getString(R.string.COMMON_PHOTOS));
        tap(settings, "Garden");
        // The picture is moved to the photo's file path so that the key editor has an image to lay
        // out.
        new File(picture().getPath()).renameTo(file(garden));
        tap(settings, context.getString(R.string.SETTINGS_PHOTOS_MANAGE_ITEMS));
        ViewGroup keys = shown(settings).getView().findViewById(R.id.settings_photos_manage_keys_keys_view);
        View photo = shown(settings).getView().findViewById(R.id.settings_photos_manage_keys_photo);
        // Keys and their labels alternate: the group's key is the third view. It is dropped on the photo's middle.
        keys.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        // The drop carries the third child as local state. It lands at the centre of the photo,
        // measured in the parent's coordinates from the photo's left and top.
        keys.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(keys.getChildAt(2))
                .setX(photo.getLeft() + photo.getWidth() / 2f).setY(photo.getTop() + photo.getHeight() / 2f).build());
        List<ItemPhotoCommand> moved = settings.getPhotosViewModel().getItemPhotoCommandList();
        // The lamp's command keeps x 20 while the group's command leaves 60, so the move goes to
        // the dragged item and not to the other item with the same id.
        assertEquals(20, moved.get(0).getX(), 0);
        assertNotEquals(60, moved.get(1).getX(), 0);
    }

    @Test
    public void deletedPhotoLeavesWithItsFile() throws Exception {
        AppPhoto garden = addGardenPhoto();
        SettingsActivity settings = settingsScreen.get();
        tap(settings, "Garden");
        // The delete cell opens a confirmation dialog; only its positive button removes the photo.
        click(settings, R.id.settings_new_photo_delete_cell);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positif_button).performClick();
        DeviceFixture.idle();
        assertEquals(0, new PhotoManager(context.getContentResolver(), site).getPhotos().size());
        // The photo's file must be removed together with its row.
        assertFalse(file(garden).exists());
    }

    @Test
    public void newPhotoLeftWithoutSavingIsNotStored() throws Exception {
        SettingsActivity settings = pickFromGallery();
        // Leaving the new photo without saving asks for confirmation. Confirming must store no
        // photo.
        click(settings, R.id.settings_new_photo_back_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positif_button).performClick();
        DeviceFixture.idle();
        assertEquals(0, new PhotoManager(context.getContentResolver(), site).getPhotos().size());
    }
}
