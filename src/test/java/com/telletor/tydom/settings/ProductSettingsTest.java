/*
 * Exercises the per-product settings screen and the energy settings. setUp creates the selected
 * site and an EndpointManager shared by the test's helpers. product() seeds a device with one
 * dimmable endpoint, and stored() re-reads it from the provider, so assertions check what the
 * screens saved rather than the in-memory Endpoint. The tests cover renaming, picto, hiding,
 * delete refused while disconnected, recreating the activity after its product is removed, the
 * alarm core download entry, display-unit preferences and per-site energy costs.
 */
package com.telletor.tydom.settings;

import static com.telletor.tydom.settings.SettingsRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.telletor.tydom.app.PreferenceConnector;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.settings.alarm.AlarmSettingsDownloadNoyauFragment;
import com.telletor.tydom.app.viewmodel.ConsumptionDBViewModel;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.DeviceManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Device;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Manage a product; energy costs and display units. */
@RunWith(RobolectricTestRunner.class)
public class ProductSettingsTest {

    /**
     * A fresh site for each test, set in setUp.
     */
    private Site site;
    private EndpointManager endpoints;

    @Before
    public void setUp() {
        site = site();
        endpoints = new EndpointManager(context().getContentResolver());
    }

    /** A dimmable product, as the gateway describes it. */
    private Endpoint product(long deviceId, String name, String usage) {
        // The endpoint id is always 1; the usage string fills the usage argument and both trailing
        // arguments, and the level starts at 0 of a 0 to 100 % range.
        Device device = new DeviceManager(context().getContentResolver()).createDevice(site, deviceId, name, usage);
        return endpoints.createEndpoint(site, device, 1, name, usage, "[{\"name\":\"level\",\"value\":0,\"validity\":\"upToDate\"}]",
                "[{\"name\":\"level\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":0,\"max\":100,\"step\":1,\"unit\":\"%\"}]",
                null, usage, usage);
    }

    private Endpoint.WithUser stored(Endpoint endpoint) {
        // Looks the endpoint up by its local _id, so the result reflects changes made through the
        // screens.
        return endpoints.getEndpointById(site, endpoint._id());
    }

    @Test
    public void productIsRenamedGivenAPictoHiddenAndShownAgain() {
        Endpoint lamp = product(1001, "Lamp", "light");
        SettingsActivity activity = open();
        tap(activity, R.string.SETTING_MY_EQUIPMENT);
        tap(activity, "Lamp");
        tap(activity.findViewById(R.id.product_settings_name_cell));
        ((EditText) activity.findViewById(R.id.product_settings_name_edit_text)).setText("Desk lamp");
        // The back button is what stores the new name; the provider is checked right after it.
        tap(activity.findViewById(R.id.settings_my_product_back_button));
        assertEquals("Desk lamp", stored(lamp).getName());
        tap(activity.findViewById(R.id.product_settings_picto_cell));
        android.widget.GridView pictos = activity.findViewById(R.id.product_settings_picto_grid_view);
        pictos.performItemClick(null, 1, 1);
        tap(activity.findViewById(R.id.settings_my_product_back_button));
        // Only requires the picto to differ from the initial "light".
        assertNotEquals("light", stored(lamp).getPicto());

        tap(activity, R.string.SETTING_PRODUCT_OPTION_AVANCEES);
        tap(activity, R.string.SETTING_PRODUCT_MASKED);
        // Each hide toggle is confirmed with the neutral button; the second toggle must clear the
        // flag again.
        dialog(R.id.dialog_neutral_button);
        assertTrue(stored(lamp).endpoint().hide());
        tap(activity, R.string.SETTING_PRODUCT_MASKED);
        dialog(R.id.dialog_neutral_button);
        assertFalse(stored(lamp).endpoint().hide());

        tap(activity, R.string.SETTINGS_DELETE); // only while connected to the gateway
        // With no gateway connection, the dialog must show the disconnected message instead of
        // deleting, and the endpoint count stays at 1.
        assertEquals(activity.getString(R.string.SETTINGS_DELETE_DISCONNECTED),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        dialog(R.id.dialog_neutral_button);
        assertEquals(1, endpoints.getEndpointsList(site).size());
    }

    @Test
    public void productSettingsReopenAfterARestartOnceTheProductIsRemoved() {
        Endpoint lamp = product(1001, "Lamp", "light");
        SettingsActivity activity = open();
        tap(activity, R.string.SETTING_MY_EQUIPMENT);
        tap(activity, "Lamp");
        // Removes the endpoint from the provider while its settings screen is open, taking
        // device_id from the stored row and endpoint_id from the created object.
        endpoints.deleteEndpointById(site, stored(lamp).device_id(), lamp.endpoint_id());
        assertTrue(endpoints.getEndpointsList(site).isEmpty());
        // The test passes if recreating the activity and draining the looper throw nothing; no
        // assertion follows.
        activity.recreate();
        idle();
    }

    @Test
    public void alarmListsTheCoreDownload() {
        Device device = new DeviceManager(context().getContentResolver()).createDevice(site, 1006, "Panel", "alarm");
        // The alarm panel has empty data and metadata declaring the string fields alarmMode and
        // part1State.
        endpoints.createEndpoint(site, device, 1, "Panel", "alarm", "[]",
                "[{\"name\":\"alarmMode\",\"type\":\"string\"},{\"name\":\"part1State\",\"type\":\"string\"}]", null, "alarm", "alarm");
        SettingsActivity activity = open();
        tap(activity, R.string.SETTING_MY_EQUIPMENT);
        tap(activity, "Panel");
        tap(activity, R.string.SETTING_PRODUCT_OPTION_AVANCEES);
        tap(activity, R.string.ALARM_TELECHARGER_NOYAU);
        // instanceof also accepts a subclass of the download fragment.
        assertTrue(shown(activity) instanceof AlarmSettingsDownloadNoyauFragment);
    }

    @Test
    public void costIsSetPerEnergyAndUnitsChosen() {
        product(1002, "Meter", "conso");
        SettingsActivity activity = open();
        tap(activity, R.string.SETTING_MY_EQUIPMENT);
        tap(activity, "Meter");
        tap(activity, R.string.CONSO_UNIT_CHOICE);
        // Each unit choice is confirmed with the positive button and read back with false as the
        // default, so the assertion fails if the key was never written.
        dialog(R.id.dialog_positif_button);
        assertTrue(PreferenceConnector.readBoolean(activity, "PREF_DISPLAY_COST", false));
        tap(activity, R.string.CONSO_INSTANT_UNIT);
        dialog(R.id.dialog_positif_button);
        assertTrue(PreferenceConnector.readBoolean(activity, "PREF_INST_UNITY", false));

        tap(activity, R.string.CONSO_ENERGY_COST);
        // The water and gas cost editors both reuse the product_settings_name_edit_text field.
        tap(activity.findViewById(R.id.product_settings_water_cell));
        ((EditText) activity.findViewById(R.id.product_settings_name_edit_text)).setText("3.456");
        tap(activity.findViewById(R.id.settings_my_product_back_button));
        tap(activity.findViewById(R.id.product_settings_gaz_cell));
        ((EditText) activity.findViewById(R.id.product_settings_name_edit_text)).setText("0.9");
        tap(activity.findViewById(R.id.settings_my_product_back_button));
        // A new view model reads the costs back. Typing 3.456 must give exactly 3.46, so the value
        // is kept to two decimals, while 0.9 stays 0.9. A delta of 0 demands an exact double
        // match.
        ConsumptionDBViewModel costs = new ConsumptionDBViewModel(activity);
        assertEquals(3.46, costs.getWaterCost(), 0);
        assertEquals(0.9, costs.getGasCost(), 0);
        // The cost row must show the rounded value together with its currency and unit.
        assertTrue(row(activity, "3.46 € / m³") != null);
    }

    @Test
    public void costSetOnOneSiteLeavesTheOtherSitesCost() {
        // Seeds a second site directly through SiteManager and gives its energy table, keyed by
        // its address and user, a water cost of 2.5.
        Site cottage = new SiteManager(context().getContentResolver()).createSite("456DEF", 0, PASSWORD, "Cottage", false, 0d, 0d, true, true).site();
        Uri cottageEnergy = TydomContract.TydomEnergyContract.getUri(cottage.address(), cottage.user());
        ContentValues water = new ContentValues();
        water.put("cost", 2.5);
        water.put("type", "water");
        context().getContentResolver().insert(cottageEnergy, water);

        // Sets the water cost through the view model of an opened activity on the setUp site. The
        // other site's row must still read 2.5, so the write reaches only one site's table.
        ConsumptionDBViewModel costs = new ConsumptionDBViewModel(open());
        costs.setWaterCost(3.46);
        assertEquals(3.46, costs.getWaterCost(), 0);
        Cursor cursor = context().getContentResolver().query(cottageEnergy, null, "type=\"water\"", null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(2.5, cursor.getDouble(cursor.getColumnIndex("cost")), 0);
        cursor.close();
    }
}
