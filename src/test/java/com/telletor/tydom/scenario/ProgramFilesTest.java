/*
 * Round-trips scenarios and moments through the JSON files the sync exchanges with the gateway,
 * and checks sun-time and week-calendar arithmetic for moments. Each round-trip test builds a site
 * through ProgramRig and fills it with managers over the application's content resolver. It
 * serialises the site with JsonScenarios or JsonMoments and checks key fields. After connecting
 * through ConnectionServiceController and idling DeviceFixture, it checks that the sync job sends
 * the same JSON. It then clears or changes the database and restores it with set. Helpers turn
 * actions and moments into sorted strings, so before and after states compare as text whatever the
 * row order.
 */
package com.telletor.tydom.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import com.telletor.tydom.app.program.moment.MomentUtils;
import com.telletor.tydom.app.widgets.calendarview.WeekViewEvent;
import com.telletor.tydom.contract.managers.AppMoment;
import com.telletor.tydom.contract.managers.AppScenario;
import com.telletor.tydom.contract.managers.ItemAction;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.MomentManager;
import com.telletor.tydom.contract.managers.impl.ScenarioManager;
import com.telletor.tydom.contract.managers.impl.json.JsonMoments;
import com.telletor.tydom.contract.managers.impl.json.JsonScenarios;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.controller.ConnectionServiceController;
import com.telletor.tydom.core.service.synchro.sync.internal.InternalSyncMoms;
import com.telletor.tydom.core.service.synchro.sync.internal.InternalSyncScenarios;
import com.telletor.tydom.home.DeviceFixture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scenario and moment files the sync exchanges with the gateway, and the time rules of moments. */
@RunWith(RobolectricTestRunner.class)
public class ProgramFilesTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * A null name gives an empty state map; the moment test uses this for a scenario target, which
     * carries no state.
     */
    private static ItemAction action(int type, long target, String name, String value) {
        HashMap<String, String> states = new HashMap<>();
        if (name != null)
            states.put(name, value);
        return new ItemAction(type, target, states);
    }

    /**
     * Each action becomes type:target{states}, so action(1, 77, "level", "0") reads 1:77{level=0}.
     * Sorting makes the result independent of the order in which rows come back.
     */
    private static String actions(List<ItemAction> actions) {
        List<String> list = new ArrayList<>();
        for (ItemAction a : actions)
            list.add(a.getTargetType() + ":" + a.getTarget() + a.getStates());
        Collections.sort(list);
        return list.toString();
    }

    /**
     * The sun part appears only when the astronomical clock is on. The name comes first, so
     * removing it from the string leaves the rest intact for comparison.
     */
    private static String describe(AppMoment m) {
        return m.getName() + " " + m.getHour() + ":" + m.getMinute() + (m.isAstronomicalClockEnabled() ? " sun=" + m.isSunrise() + m.getShift() : "") + " limit="
                + m.getLimiteHour() + ":" + m.getLimiteMinute() + " active=" + m.isActive() + " days=" + m.getDays() + " " + actions(m.getActions());
    }

    @Test
    public void scenarioFileCarriesEndpointsAndGroupsAndRestoresTheDatabase() throws Exception {
        Site site = ProgramRig.siteWithShutterAndLight();
        // The light is endpoint 1 of device 1002 in the rig site; _id is its database row id,
        // which endpoint actions target.
        long light = new EndpointManager(resolver).getEndpointByIds(site, 1002, 1)._id();
        new GroupManager(resolver).createGroup(site, 77, "Upstairs", "picto_lamp", false, "light", "", 0, false);
        ScenarioManager scenarios = new ScenarioManager(resolver, site);
        AppScenario night = scenarios.createScenario("Night", "picto_scenario_night", 1);
        // Type 0 targets the light's row id and type 1 targets group 77.
        ArrayList<ItemAction> list = new ArrayList<>(Arrays.asList(action(0, light, "level", "30"), action(1, 77, "level", "0")));
        scenarios.setScenarioActions(night.getId(), list);
        String before = actions(scenarios.getScenario(night.getId()).getActions());

        String json = new JsonScenarios(resolver).get(site);
        JSONObject entry = new JSONObject(json).getJSONArray("scenarios").getJSONObject(0);
        // In the file the endpoint is named by device id and endpoint id rather than by its row
        // id.
        assertEquals(1002, entry.getJSONArray("epAct").getJSONObject(0).getLong("devId"));
        assertEquals(1, entry.getJSONArray("epAct").getJSONObject(0).getLong("epId"));
        assertEquals(77, entry.getJSONArray("grpAct").getJSONObject(0).getLong("id"));

        // the app posts that file through its request path once the site is connected
        new ConnectionServiceController(RuntimeEnvironment.getApplication()).connect(site, "");
        DeviceFixture.idle();
        // The callback is ignored; what counts is the request DeviceFixture recorded.
        new InternalSyncScenarios(RuntimeEnvironment.getApplication(), (file, version, ok) -> { }).synchronize(site);
        // The file must be the last argument of the recorded postScenariosFile request.
        assertTrue(DeviceFixture.lastSent("postScenariosFile").endsWith(", " + json + "]"));

        // from the gateway: the file replaces actions, drops scenarios it lacks, keeps names
        scenarios.setScenarioActions(night.getId(), new ArrayList<ItemAction>());
        scenarios.createScenario("Stray", "picto_scenario_day", 2);
        assertTrue(new JsonScenarios(resolver).set(site, json));
        assertEquals(1, scenarios.getScenarios().size());
        assertEquals("Night", scenarios.getScenario(night.getId()).getName());
        assertEquals(before, actions(scenarios.getScenario(night.getId()).getActions()));

        // an endpoint the site lacks is skipped; a broken file changes nothing; no file empties the list
        assertTrue(new JsonScenarios(resolver).set(site, json.replace("1002", "4242")));
        assertEquals("[1:77{level=0}]", actions(scenarios.getScenario(night.getId()).getActions()));
        // Truncated JSON makes set return false and leaves the one scenario in place.
        assertFalse(new JsonScenarios(resolver).set(site, "{\"scenarios\":[{\"id\":"));
        assertEquals(1, scenarios.getScenarios().size());
        // A null file counts as empty: set succeeds and leaves no scenarios.
        assertTrue(new JsonScenarios(resolver).set(site, null));
        assertTrue(scenarios.getScenarios().isEmpty());
    }

    @Test
    public void momentFileKeepsTimesDaysStateAndActions() throws Exception {
        Site site = ProgramRig.siteWithShutterAndLight();
        long shutter = new EndpointManager(resolver).getEndpointByIds(site, 1001, 1)._id();
        AppScenario night = new ScenarioManager(resolver, site).createScenario("Night", "picto_scenario_night", 1);
        MomentManager moments = new MomentManager(resolver, site);
        AppMoment wake = moments.createMoment("Wake", 0xFF3366CCL);
        wake.setHour(7);
        wake.setMinute(30);
        wake.setActive(false);
        // Days 1 and 3; with Monday as day 1, day 3 is the wed list that the assertion on the file
        // expects to hold wake's id.
        wake.setDays(new ArrayList<>(Arrays.asList(1, 3)));
        // Type 2 targets the scenario by its id and carries no state.
        wake.setActions(new ArrayList<>(Arrays.asList(action(0, shutter, "position", "100"), action(2, night.getId(), null, null))));
        moments.updateMoment(wake);
        AppMoment dusk = moments.createMoment("Dusk", 0xFF00FF00L);
        dusk.setSunrise(false);
        dusk.setShift(-15);
        dusk.setLimiteHour(21);
        dusk.setLimiteMinute(0);
        dusk.setDays(new ArrayList<>(Collections.singletonList(7)));
        moments.updateMoment(dusk);
        // Snapshots taken after updateMoment, so they hold what was stored rather than what was
        // set on the objects.
        String wakeBefore = describe(moments.getMoment(wake.getId()));
        String duskBefore = describe(moments.getMoment(dusk.getId()));

        String json = new JsonMoments(resolver).get(site);
        JSONObject file = new JSONObject(json);
        assertEquals("[" + wake.getId() + "]", file.getJSONArray("prog").getJSONObject(0).getJSONArray("wed").toString());
        new ConnectionServiceController(RuntimeEnvironment.getApplication()).connect(site, "");
        DeviceFixture.idle();
        new InternalSyncMoms(RuntimeEnvironment.getApplication(), (f, version, ok) -> { }).synchronize(site);
        assertTrue(DeviceFixture.lastSent("postMomentsFile").endsWith(", " + json + "]"));

        // All moments are deleted so that set alone must rebuild them under their old ids.
        moments.deleteMoments();
        assertTrue(new JsonMoments(resolver).set(site, json));
        // names and colours come with the site file
        assertEquals(wakeBefore.replace("Wake", ""), describe(moments.getMoment(wake.getId())));
        assertEquals(duskBefore.replace("Dusk", ""), describe(moments.getMoment(dusk.getId())));
        // A null file empties the moment list and still reports success.
        assertTrue(new JsonMoments(resolver).set(site, null));
        assertTrue(moments.getMoments().isEmpty());
    }

    @Test
    public void sunTimesFollowTheSitePosition() {
        TimeZone zone = TimeZone.getDefault();
        // The expected minutes of day are local times, so the default zone is fixed and restored
        // in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            // Paris (positions are stored times 1e6): almanac 05:47 and 21:58 on 21 June 2024
            Calendar june = new GregorianCalendar(2024, Calendar.JUNE, 21, 12, 0);
            // Results are minutes past midnight; 5 * 60 + 47 = 347, and the tolerance of 4 accepts
            // 343 to 351.
            assertEquals(5 * 60 + 47, MomentUtils.getSunriseTime(june, 2352200d, 48856600d), 4);
            assertEquals(21 * 60 + 58, MomentUtils.getSunsetTime(june, 2352200d, 48856600d), 4);
            Calendar december = new GregorianCalendar(2024, Calendar.DECEMBER, 21, 12, 0);
            assertEquals(8 * 60 + 42, MomentUtils.getSunriseTime(december, 2352200d, 48856600d), 4);
            assertEquals(16 * 60 + 56, MomentUtils.getSunsetTime(december, 2352200d, 48856600d), 4);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void weekEventsFallOnTheirDayAndAreHeldByTheStopLimit() {
        // a sunrise moment "never before noon" and a sunset one "never after noon" both start at noon
        AppMoment morning = new AppMoment(1, "m", 0xFF000000L, null, null, true, -30, 12, 0, true, null, null, 2352200d, 48856600d);
        AppMoment evening = new AppMoment(2, "e", 0xFF000000L, null, null, false, 30, 12, 0, true, null, null, 2352200d, 48856600d);
        for (AppMoment moment : Arrays.asList(morning, evening)) {
            // Day 7 with no extra days; whether the moment rises or sets, the stop limit of 12:00
            // must place its start at noon.
            Calendar start = new WeekViewEvent(moment, 0, 0, 7, new ArrayList<Integer>()).getStartTime();
            assertEquals(12, start.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, start.get(Calendar.MINUTE));
            // day 7 is the Sunday that ends the current Monday-first week
            assertEquals(Calendar.SUNDAY, start.get(Calendar.DAY_OF_WEEK));
            Calendar monday = new WeekViewEvent(moment, 0, 0, 1, new ArrayList<Integer>()).getStartTime();
            // The day 1 event must fall exactly six days, 6 * 86400000 ms, before the day 7 one in
            // the same week.
            assertEquals(6, (start.getTimeInMillis() - monday.getTimeInMillis()) / 86400000L);
        }
    }
}
