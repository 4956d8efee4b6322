/*
 * Checks scenarios through the scenario screen and the settings screens. One test taps a stored
 * scenario and expects a putScenario message ending with its id. The other creates a scenario with
 * both products of ProgramRig's site, drags it above an existing one, renames it and deletes it,
 * and after each step reads the result back through ScenarioManager instead of the views. byName
 * finds a scenario by name for those reads.
 */
package com.telletor.tydom.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.scenario.ScenarioActivity;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.contract.managers.AppScenario;
import com.telletor.tydom.contract.managers.ItemAction;
import com.telletor.tydom.contract.managers.impl.ScenarioManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.home.DeviceFixture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Run a scenario; create, rename, reorder and delete scenarios in the settings. */
@RunWith(RobolectricTestRunner.class)
public class ScenarioJobsTest {

    /**
     * The application context, whose content resolver backs every ScenarioManager in these tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tappingAScenarioSendsItToTheGateway() {
        Site site = ProgramRig.siteWithShutterAndLight();
        // The scenario is stored before the activity is built so the list shows it on first load.
        AppScenario night = new ScenarioManager(context.getContentResolver(), site).createScenario("Night", "picto_scenario_night", 1);

        ScenarioActivity activity = Robolectric.buildActivity(ScenarioActivity.class).setup().get();
        RecyclerView list = ProgramRig.screen(activity).findViewById(R.id.scenario_list);
        // With one stored scenario the empty-state layout stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.scenario_empty_layout).getVisibility());
        // The first row is the only scenario, Night.
        list.getChildAt(0).performClick();
        DeviceFixture.idle();

        // The message must end with the scenario's id as its last element, so sending another
        // scenario's id fails.
        assertTrue(DeviceFixture.lastSent("putScenario").endsWith(", " + night.getId() + "]"));
    }

    /**
     * The shutter and light each get a default action when a scenario is created; the new scenario
     * lands after the existing one, moves above it when dragged, keeps its id when renamed, and is
     * removed when deleted.
     */
    @Test
    public void scenarioIsCreatedWithTwoDevicesRenamedReorderedAndDeleted() {
        Site site = ProgramRig.siteWithShutterAndLight();
        ScenarioManager scenarios = new ScenarioManager(context.getContentResolver(), site);
        // Morning exists before the settings open, so the new scenario has one to follow and one
        // to be dragged above.
        scenarios.createScenario("Morning", "picto_scenario_day", 1);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ProgramRig.tapRow(activity, R.id.settings_list, "Scenarios");

        // create: name, the two products (each gets its default action), add
        ProgramRig.screen(activity).findViewById(R.id.add_scenario_cell).performClick();
        ProgramRig.tapRow(activity, R.id.settings_list, "Name");
        ((EditText) ProgramRig.screen(activity).findViewById(R.id.settings_name_edit_text)).setText("Evening");
        ProgramRig.screen(activity).findViewById(R.id.back_button).performClick();
        ProgramRig.tapRow(activity, R.id.settings_list, "Select products");
        ProgramRig.tapRow(activity, R.id.settings_list, "Shutter");
        ProgramRig.tapRow(activity, R.id.settings_list, "Light");
        ProgramRig.screen(activity).findViewById(R.id.back_button).performClick();
        ProgramRig.screen(activity).findViewById(R.id.settings_new_scenario_add_button).performClick();

        AppScenario evening = byName(scenarios, "Evening");
        // Morning was created with 1, and the new scenario takes the next position, 2.
        assertEquals(2, evening.getPosition());
        List<String> actions = new ArrayList<>();
        for (ItemAction action : evening.getActions())
            actions.add(action.getTargetType() + " " + action.getStates());
        // The order of actions is not fixed, so the strings are sorted before comparing; the
        // expected text shows target type 0 for both, level 0.0 for the light and position 50.0
        // for the shutter.
        Collections.sort(actions);
        assertEquals("[0 {level=0.0}, 0 {position=50.0}]", actions.toString());

        // reorder: drag Evening above Morning
        RecyclerView list = ProgramRig.screen(activity).findViewById(R.id.settings_list);
        // Long-presses the third visible row 28 below its top and drags it to the top of the
        // second row; the stored positions must then swap.
        ProgramRig.drag(list, list.getChildAt(2).getTop() + 28, list.getChildAt(1).getTop());
        assertEquals(1, byName(scenarios, "Evening").getPosition());
        assertEquals(2, byName(scenarios, "Morning").getPosition());

        // rename
        ProgramRig.tapRow(activity, R.id.settings_list, "Evening");
        ProgramRig.tapRow(activity, R.id.settings_list, "Name");
        ((EditText) ProgramRig.screen(activity).findViewById(R.id.settings_name_edit_text)).setText("Dinner");
        ProgramRig.screen(activity).findViewById(R.id.back_button).performClick();
        // Renaming keeps the same stored scenario, found now under the new name with the original
        // id.
        assertEquals(evening.getId(), byName(scenarios, "Dinner").getId());

        // delete
        ProgramRig.screen(activity).findViewById(R.id.delete_scenario_cell).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positif_button).performClick();
        DeviceFixture.idle();
        // The deleted id reads back as null and only Morning is left.
        assertNull(scenarios.getScenario(evening.getId()));
        assertEquals(1, scenarios.getScenarios().size());
    }

    /**
     * Returns the first stored scenario with exactly this name, so with duplicates the earlier one
     * in getScenarios() order wins; no match ends the test with an AssertionError.
     */
    private static AppScenario byName(ScenarioManager scenarios, String name) {
        for (AppScenario scenario : scenarios.getScenarios())
            if (scenario.getName().equals(name))
                return scenario;
        throw new AssertionError("no scenario " + name);
    }
}
