/*
 * Turns an inflated root view plus a layout resource id into the matching binding object, and
 * answers two reverse lookups: a root tag string to its layout id, and a numeric binding-property
 * id to its name. A caller passes a layout id with one root view, or with an array of root views
 * for one layout. getDataBinder then checks the view's tag against the single tag expected for
 * that layout and constructs the binding, or throws if the tag is wrong. getLayoutId and
 * convertBrIdToString read two static tables held in nested classes, which are filled once on
 * first use and shared by every instance. The class keeps no per-instance state, so each method
 * depends only on its arguments and those tables.
 */
package android.databinding;

import android.view.View;

import com.telletor.tydom.app.databinding.ActionHeatingLayoutBinding;
import com.telletor.tydom.app.databinding.ActionLightLayoutBinding;
import com.telletor.tydom.app.databinding.ActionShutterLayoutBinding;
import com.telletor.tydom.app.databinding.AlarmCodeAccessFragmentLayoutBinding;
import com.telletor.tydom.app.databinding.AlarmDownloadNoyauFragmentLayoutBinding;
import com.telletor.tydom.app.databinding.ExitHeaderBindedBinding;
import com.telletor.tydom.app.databinding.FragmentGroupSettingsEditBinding;
import com.telletor.tydom.app.databinding.FragmentGroupSettingsEquipmentBinding;
import com.telletor.tydom.app.databinding.FragmentSettingsNewGroupBinding;
import com.telletor.tydom.app.databinding.InstallationDetailFragmentLayoutBinding;
import com.telletor.tydom.app.databinding.InstallationDetailUsagesBinding;
import com.telletor.tydom.app.databinding.MomentAstronomicalLayoutBinding;
import com.telletor.tydom.app.databinding.MomentColorsLayoutBinding;
import com.telletor.tydom.app.databinding.MomentNameLayoutBinding;
import com.telletor.tydom.app.databinding.MomentRecurrenceLayoutBinding;
import com.telletor.tydom.app.databinding.MomentStopLayoutBinding;
import com.telletor.tydom.app.databinding.SettingsConsoValueLayoutBinding;
import com.telletor.tydom.app.databinding.SettingsConsumptionLayoutBinding;
import com.telletor.tydom.app.databinding.SettingsEditScenarioLayoutBinding;
import com.telletor.tydom.app.databinding.SettingsEditSiteLayoutBinding;
import com.telletor.tydom.app.databinding.SettingsGroupNameLayoutBinding;
import com.telletor.tydom.app.databinding.SettingsGroupPictoLayoutBinding;
import com.telletor.tydom.app.databinding.SettingsNameLayoutBinding;
import com.telletor.tydom.app.databinding.SettingsPhotoNameLayoutBinding;
import com.telletor.tydom.app.databinding.SettingsProductLayoutBinding;
import com.telletor.tydom.app.databinding.SettingsProductNameLayoutBinding;
import com.telletor.tydom.app.databinding.SettingsScenarioActionsLayoutBinding;
import com.telletor.tydom.app.databinding.SettingsScenarioEquipmentsLayoutBinding;
import com.telletor.tydom.app.databinding.SettingsScenarioPictoLayoutBinding;
import com.telletor.tydom.app.databinding.SettingsSiteIdentifiantLayoutBinding;
import com.telletor.tydom.app.databinding.SettingsSiteNameLayoutBinding;
import com.telletor.tydom.app.databinding.SettingsSitePasswordLayoutBinding;
import com.telletor.tydom.app.databinding.SiteFirstPasswordLayoutBinding;
import com.telletor.tydom.app.databinding.SuspendProgramLayoutBinding;
import com.norvero.smarthome.R;

import java.util.HashMap;

/**
 * Every layout handled here appears in three places that must agree: a case in the single-view
 * getDataBinder, a put in InnerLayoutIdLookup, and an import of its binding class, with 34 layouts
 * in each. A layout added to the switch but not the table, or the reverse, breaks the round trip
 * from tag to layout id to binding.
 */
class DataBinderMapperImpl extends DataBinderMapper {
  
  /**
   * Holds no fields, so every instance behaves the same; the lookup tables live in the static
   * nested classes below.
   */
  public DataBinderMapperImpl() {
  }
  
  /**
   * Builds the binding for one root view. The layout id picks the case, and the view's tag must
   * then equal the one tag string listed for that layout, which is also the key that maps back to
   * this id in InnerLayoutIdLookup. For example, R.layout.moment_name_layout with tag
   * "layout/moment_name_layout_0" returns a new MomentNameLayoutBinding. A layout id with no case
   * falls through the switch to null rather than throwing.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Case labels are the R.layout constants, so each must be a compile-time constant and no two
    // cases may share a value.
    switch(layoutId) {
      // Every case repeats the same three steps: read the tag, reject a null tag, and accept only
      // the one expected string. Only the layout name and the binding class differ between cases.
      case R.layout.site_first_password_layout: {
        // The tag is read once into a local, so the null check and the comparison see the same
        // value.
        final Object tag = view.getTag();
        // Because the literal's equals returns false for null, removing this check would turn a
        // missing tag into the IllegalArgumentException below with "Received: null", instead of
        // this separate RuntimeException.
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        // Calling equals on the literal lets the tag be any Object. Only a String with exactly
        // this text matches, so a tag with any other suffix than "_0" is rejected.
        if ("layout/site_first_password_layout_0".equals(tag)) {
          return new SiteFirstPasswordLayoutBinding(bindingComponent, view);
        }
        // Reached when the view carries a non-null tag that is not the expected string; the
        // message includes the received value so the mismatch is visible in the stack trace.
        throw new IllegalArgumentException("The tag for site_first_password_layout is invalid. Received: " + tag);
      }
      case R.layout.action_light_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/action_light_layout_0".equals(tag)) {
          return new ActionLightLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for action_light_layout is invalid. Received: " + tag);
      }
      case R.layout.settings_product_name_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/settings_product_name_layout_0".equals(tag)) {
          return new SettingsProductNameLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for settings_product_name_layout is invalid. Received: " + tag);
      }
      case R.layout.settings_site_identifiant_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/settings_site_identifiant_layout_0".equals(tag)) {
          return new SettingsSiteIdentifiantLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for settings_site_identifiant_layout is invalid. Received: " + tag);
      }
      case R.layout.settings_scenario_equipments_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/settings_scenario_equipments_layout_0".equals(tag)) {
          return new SettingsScenarioEquipmentsLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for settings_scenario_equipments_layout is invalid. Received: " + tag);
      }
      case R.layout.settings_site_password_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/settings_site_password_layout_0".equals(tag)) {
          return new SettingsSitePasswordLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for settings_site_password_layout is invalid. Received: " + tag);
      }
      case R.layout.settings_conso_value_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/settings_conso_value_layout_0".equals(tag)) {
          return new SettingsConsoValueLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for settings_conso_value_layout is invalid. Received: " + tag);
      }
      case R.layout.moment_recurrence_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/moment_recurrence_layout_0".equals(tag)) {
          return new MomentRecurrenceLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for moment_recurrence_layout is invalid. Received: " + tag);
      }
      case R.layout.settings_photo_name_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/settings_photo_name_layout_0".equals(tag)) {
          return new SettingsPhotoNameLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for settings_photo_name_layout is invalid. Received: " + tag);
      }
      case R.layout.settings_group_picto_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/settings_group_picto_layout_0".equals(tag)) {
          return new SettingsGroupPictoLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for settings_group_picto_layout is invalid. Received: " + tag);
      }
      case R.layout.action_shutter_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/action_shutter_layout_0".equals(tag)) {
          return new ActionShutterLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for action_shutter_layout is invalid. Received: " + tag);
      }
      case R.layout.action_heating_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/action_heating_layout_0".equals(tag)) {
          return new ActionHeatingLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for action_heating_layout is invalid. Received: " + tag);
      }
      case R.layout.settings_scenario_picto_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/settings_scenario_picto_layout_0".equals(tag)) {
          return new SettingsScenarioPictoLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for settings_scenario_picto_layout is invalid. Received: " + tag);
      }
      case R.layout.suspend_program_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/suspend_program_layout_0".equals(tag)) {
          return new SuspendProgramLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for suspend_program_layout is invalid. Received: " + tag);
      }
      case R.layout.alarm_download_noyau_fragment_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/alarm_download_noyau_fragment_layout_0".equals(tag)) {
          return new AlarmDownloadNoyauFragmentLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for alarm_download_noyau_fragment_layout is invalid. Received: " + tag);
      }
      // The expected tag is always "layout/" plus the resource name plus "_0". That holds even
      // when the name does not end in _layout, as here and for the fragment_ layouts further down.
      case R.layout.installation_detail_usages: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/installation_detail_usages_0".equals(tag)) {
          return new InstallationDetailUsagesBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for installation_detail_usages is invalid. Received: " + tag);
      }
      case R.layout.settings_site_name_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/settings_site_name_layout_0".equals(tag)) {
          return new SettingsSiteNameLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for settings_site_name_layout is invalid. Received: " + tag);
      }
      case R.layout.fragment_group_settings_edit: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_group_settings_edit_0".equals(tag)) {
          return new FragmentGroupSettingsEditBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_group_settings_edit is invalid. Received: " + tag);
      }
      case R.layout.settings_consumption_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/settings_consumption_layout_0".equals(tag)) {
          return new SettingsConsumptionLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for settings_consumption_layout is invalid. Received: " + tag);
      }
      case R.layout.settings_scenario_actions_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/settings_scenario_actions_layout_0".equals(tag)) {
          return new SettingsScenarioActionsLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for settings_scenario_actions_layout is invalid. Received: " + tag);
      }
      // The single-view path for exit_header_binded still demands the tag. The View[] overload
      // below builds the same binding without looking at any tag.
      case R.layout.exit_header_binded: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/exit_header_binded_0".equals(tag)) {
          // merge-style layout: the binding takes an array of root views
          return new ExitHeaderBindedBinding(bindingComponent, new View[]{view});
        }
        throw new IllegalArgumentException("The tag for exit_header_binded is invalid. Received: " + tag);
      }
      case R.layout.moment_astronomical_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/moment_astronomical_layout_0".equals(tag)) {
          return new MomentAstronomicalLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for moment_astronomical_layout is invalid. Received: " + tag);
      }
      case R.layout.installation_detail_fragment_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/installation_detail_fragment_layout_0".equals(tag)) {
          return new InstallationDetailFragmentLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for installation_detail_fragment_layout is invalid. Received: " + tag);
      }
      case R.layout.alarm_code_access_fragment_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/alarm_code_access_fragment_layout_0".equals(tag)) {
          return new AlarmCodeAccessFragmentLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for alarm_code_access_fragment_layout is invalid. Received: " + tag);
      }
      case R.layout.settings_edit_scenario_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/settings_edit_scenario_layout_0".equals(tag)) {
          return new SettingsEditScenarioLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for settings_edit_scenario_layout is invalid. Received: " + tag);
      }
      case R.layout.settings_product_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/settings_product_layout_0".equals(tag)) {
          return new SettingsProductLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for settings_product_layout is invalid. Received: " + tag);
      }
      case R.layout.settings_edit_site_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/settings_edit_site_layout_0".equals(tag)) {
          return new SettingsEditSiteLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for settings_edit_site_layout is invalid. Received: " + tag);
      }
      case R.layout.moment_stop_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/moment_stop_layout_0".equals(tag)) {
          return new MomentStopLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for moment_stop_layout is invalid. Received: " + tag);
      }
      case R.layout.fragment_settings_new_group: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_settings_new_group_0".equals(tag)) {
          return new FragmentSettingsNewGroupBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_settings_new_group is invalid. Received: " + tag);
      }
      case R.layout.settings_group_name_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/settings_group_name_layout_0".equals(tag)) {
          return new SettingsGroupNameLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for settings_group_name_layout is invalid. Received: " + tag);
      }
      case R.layout.fragment_group_settings_equipment: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/fragment_group_settings_equipment_0".equals(tag)) {
          return new FragmentGroupSettingsEquipmentBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_group_settings_equipment is invalid. Received: " + tag);
      }
      case R.layout.moment_colors_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/moment_colors_layout_0".equals(tag)) {
          return new MomentColorsLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for moment_colors_layout is invalid. Received: " + tag);
      }
      case R.layout.settings_name_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/settings_name_layout_0".equals(tag)) {
          return new SettingsNameLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for settings_name_layout is invalid. Received: " + tag);
      }
      case R.layout.moment_name_layout: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/moment_name_layout_0".equals(tag)) {
          return new MomentNameLayoutBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for moment_name_layout is invalid. Received: " + tag);
      }
    }
    // Reached for any layout id with no case above, including 0 as returned by getLayoutId for an
    // unknown tag. Callers get null rather than an exception, so they must check the result.
    return null;
  }

  /**
   * Handles a layout whose binding is built from several root views. Only exit_header_binded is
   * accepted here. The array goes to the binding unchanged and no tag on its views is checked.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    switch(layoutId) {
      case R.layout.exit_header_binded: {
        return new ExitHeaderBindedBinding(bindingComponent, views);
      }
    }
    // Any other layout id ends here with null, including every layout the single-view overload
    // handles.
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder: turns a root tag into its layout id, with 0 meaning
   * no match. For example, "layout/action_heating_layout_0" yields R.layout.action_heating_layout,
   * while a tag absent from the table yields 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 at once. The table holds no null key, so the lookup would give the same
    // answer, but returning here avoids initializing the nested class just for that.
    if (tag == null) {
      return 0;
    }
    // The first access to InnerLayoutIdLookup runs its static initializer, so the 34-entry map is
    // built on the first call and reused after that. The JVM runs that initializer only once, even
    // when several threads call in together.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The conditional avoids unboxing a null Integer, which would throw NullPointerException for
    // an unknown tag; 0 stands for not found.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a numeric binding-property id to its name by using the id as an index into
   * InnerBrLookup.sKeys. For example, 0 gives "_all", 11 gives "name" and 39 gives "vm".
   */
  @Override
  public String convertBrIdToString(int id) {
    // The table has 40 names, so valid ids run from 0 to 39. A negative id, or 40 and above,
    // returns null instead of throwing ArrayIndexOutOfBoundsException.
    if (id < 0 || id >= InnerBrLookup.sKeys.length) {
      return null;
    }
    return InnerBrLookup.sKeys[id];
  }

  /**
   * Keeping the names in a nested class's static field means the array is built only when
   * convertBrIdToString first reads it.
   */
  private static class InnerBrLookup {
    /**
     * An entry's position is its id. The names are in ASCII order with "_all" first, so inserting
     * or removing one shifts the id of every later name and changes what convertBrIdToString
     * returns for those ids.
     */
    static String[] sKeys = new String[] {
      "_all"
      , "address"
      , "dateDataText"
      , "endpoint"
      , "favorite"
      , "groupViewModel"
      , "hide"
      , "id"
      , "latitude"
      , "longitude"
      , "moment"
      , "name"
      , "nightOrDayTextColor"
      , "offsetLabel"
      , "offsetTime"
      , "password"
      , "picto"
      , "pictoColor"
      , "program"
      , "scenario"
      , "selected"
      , "selectedTime"
      , "showExit"
      , "site"
      , "sites"
      , "slope180"
      , "stopCellText"
      , "stopTime"
      , "stopTimeForAstroScreen"
      , "suspendActivated"
      , "suspendIndefinitely"
      , "suspendUntil"
      , "suspendUntilDayOfMonth"
      , "suspendUntilHourOfDay"
      , "suspendUntilMinute"
      , "suspendUntilMonth"
      , "suspendUntilYear"
      , "timeDataText"
      , "title"
      , "vm"};
  }

  // Maps a layout root tag to its layout resource id
  private static class InnerLayoutIdLookup {
    /**
     * An initial capacity of 55 rounds up to a 64-bucket table with a resize threshold of 48 at
     * the default 0.75 load factor. The 34 entries below therefore go in without rehashing.
     */
    static HashMap<String, Integer> sKeys = new HashMap<String, Integer>(55);
    static {
      // Each key is the exact tag string that the matching case in getDataBinder accepts. A typo
      // in either place breaks the round trip: getLayoutId returns 0 for the real tag, or
      // getDataBinder throws for it.
      sKeys.put("layout/site_first_password_layout_0", R.layout.site_first_password_layout);
      sKeys.put("layout/action_light_layout_0", R.layout.action_light_layout);
      sKeys.put("layout/settings_product_name_layout_0", R.layout.settings_product_name_layout);
      sKeys.put("layout/settings_site_identifiant_layout_0", R.layout.settings_site_identifiant_layout);
      sKeys.put("layout/settings_scenario_equipments_layout_0", R.layout.settings_scenario_equipments_layout);
      sKeys.put("layout/settings_site_password_layout_0", R.layout.settings_site_password_layout);
      sKeys.put("layout/settings_conso_value_layout_0", R.layout.settings_conso_value_layout);
      sKeys.put("layout/moment_recurrence_layout_0", R.layout.moment_recurrence_layout);
      sKeys.put("layout/settings_photo_name_layout_0", R.layout.settings_photo_name_layout);
      sKeys.put("layout/settings_group_picto_layout_0", R.layout.settings_group_picto_layout);
      sKeys.put("layout/action_shutter_layout_0", R.layout.action_shutter_layout);
      sKeys.put("layout/action_heating_layout_0", R.layout.action_heating_layout);
      sKeys.put("layout/settings_scenario_picto_layout_0", R.layout.settings_scenario_picto_layout);
      sKeys.put("layout/suspend_program_layout_0", R.layout.suspend_program_layout);
      sKeys.put("layout/alarm_download_noyau_fragment_layout_0", R.layout.alarm_download_noyau_fragment_layout);
      sKeys.put("layout/installation_detail_usages_0", R.layout.installation_detail_usages);
      sKeys.put("layout/settings_site_name_layout_0", R.layout.settings_site_name_layout);
      sKeys.put("layout/fragment_group_settings_edit_0", R.layout.fragment_group_settings_edit);
      sKeys.put("layout/settings_consumption_layout_0", R.layout.settings_consumption_layout);
      sKeys.put("layout/settings_scenario_actions_layout_0", R.layout.settings_scenario_actions_layout);
      // exit_header_binded is listed like the others, so its tag resolves to an id that both
      // getDataBinder overloads accept.
      sKeys.put("layout/exit_header_binded_0", R.layout.exit_header_binded);
      sKeys.put("layout/moment_astronomical_layout_0", R.layout.moment_astronomical_layout);
      sKeys.put("layout/installation_detail_fragment_layout_0", R.layout.installation_detail_fragment_layout);
      sKeys.put("layout/alarm_code_access_fragment_layout_0", R.layout.alarm_code_access_fragment_layout);
      sKeys.put("layout/settings_edit_scenario_layout_0", R.layout.settings_edit_scenario_layout);
      sKeys.put("layout/settings_product_layout_0", R.layout.settings_product_layout);
      sKeys.put("layout/settings_edit_site_layout_0", R.layout.settings_edit_site_layout);
      sKeys.put("layout/moment_stop_layout_0", R.layout.moment_stop_layout);
      sKeys.put("layout/fragment_settings_new_group_0", R.layout.fragment_settings_new_group);
      sKeys.put("layout/settings_group_name_layout_0", R.layout.settings_group_name_layout);
      sKeys.put("layout/fragment_group_settings_equipment_0", R.layout.fragment_group_settings_equipment);
      sKeys.put("layout/moment_colors_layout_0", R.layout.moment_colors_layout);
      sKeys.put("layout/settings_name_layout_0", R.layout.settings_name_layout);
      // The entries follow the same order as the switch cases, but HashMap lookups do not depend
      // on insertion order.
      sKeys.put("layout/moment_name_layout_0", R.layout.moment_name_layout);
    }
  }
}
