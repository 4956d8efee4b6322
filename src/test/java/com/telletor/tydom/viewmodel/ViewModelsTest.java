package com.telletor.tydom.viewmodel;

import static com.telletor.tydom.home.DeviceFixture.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.contract.model.Site;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** View model faults seen through the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class ViewModelsTest {

    @After
    public void tearDown() throws Exception {
        closeScreens();
    }

    @Test
    public void generalHeatingIsOfferedWhenOnlyAnEarlierRadiatorMayHeat() {
        Site site = connectedSite();
        String setpoint = String.format(NUM, "setpoint", 10, 30, 0.5, "degC");
        endpoint(site, 1003, "Living room", "hvac", "hvac", "[" + setpoint + "," + String.format(ENUM, "authorization", "\"STOP\",\"HEATING\"") + "]",
                "[" + String.format(VAL, "setpoint", 19.5) + "," + String.format(VAL, "authorization", "\"HEATING\"") + "]", 0);
        endpoint(site, 1004, "Bedroom", "hvac", "hvac", "[" + setpoint + "]", "[" + String.format(VAL, "setpoint", 19.5) + "]", 0);
        HomeActivity home = home();
        tapTile(home, R.string.CG_DD_USAGE_HVAC);

        ListView list = current(home).getView().findViewById(R.id.list_view);
        assertEquals(home.getString(R.string.HVAC_GENERAL), ((TextView) list.getChildAt(0).findViewById(R.id.header_heating_tv)).getText().toString());
    }
}
