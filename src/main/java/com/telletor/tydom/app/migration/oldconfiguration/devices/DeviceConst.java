/*
 * Collects the constants shared by the old-configuration migration: setting keys with their
 * allowed values, URI prefixes, device type strings built from the x2d: prefix, picto names with
 * fixed lists of them, network slot indexes and a few extra picto values. Every member is static
 * and final, so nothing here holds state and no instance is needed.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DeviceConst {

	/*
	 * KEY
	 */
	public static final String KEY_NETWORK_NAME = "networkName";
	/**
	 * Setting names are plain strings; KEY_COMMAND_TYPE and KEY_THERMAL_TYPE take the values
	 * listed in the two blocks that follow.
	 */
	public static final String KEY_DEMO_VALUE = "demoValue";
	public static final String KEY_POSITION = "position";
	public static final String KEY_FAVORITE = "favorite";
	public static final String KEY_PICTO = "picto";
	/**
	 * Unlike its neighbours this is an int, the default paired by name with KEY_FAVORITE, not a
	 * key itself.
	 */
	public static final int DEFAULT_KEY_FAVORITE = -1;
	public static final String KEY_COMMAND_TYPE = "commandType";
	public static final String KEY_THERMAL_TYPE = "thermalType";
	
	/*
	 * Value Key Command Type
	 */
	public static final String VALUE_COMMAND_TYPE_SWITCH = "switch";
	/**
	 * With VALUE_COMMAND_TYPE_SWITCH, this block gives the three values for the command type key,
	 * all in lower camel case.
	 */
	public static final String VALUE_COMMAND_TYPE_PILOT_WIRE = "pilotWire";
	public static final String VALUE_COMMAND_TYPE_DIGITAL = "digital";
	
	/*
	 * Value Key Thermal Type
	 */
	public static final String VALUE_THERMAL_TYPE_HEAT = "heat";
	/**
	 * There are three thermal type values; reversible is a value of its own, not a mix of heat and
	 * cool, matching the reversible thermostat types below.
	 */
	public static final String VALUE_THERMAL_TYPE_COOL = "cool";
	public static final String VALUE_THERMAL_TYPE_REVERSIBLE = "reversible";

	/*
	 * URI ZONE
	 */
	public static final String URI_X2D_PREFIX = "x2d:";
	/**
	 * These prefixes carry no x2d: part, unlike the type strings below, and their case varies:
	 * allGroup and group start lower case, while Scenario, Room and the Group names start upper
	 * case.
	 */
	public static final String URI_ALL_GROUP_PREFIX = "allGroup";
	public static final String URI_GROUP_PREFIX = "group";
	public static final String URI_SCENARIO_PREFIX = "Scenario";
	public static final String URI_ROOM_PREFIX = "Room";
	public static final String URI_VIRTUAL_DEVICE_PREFIX = "virtualDevice";
	public static final String URI_GROUP_LIGHT_PREFIX = "GroupLight";
	public static final String URI_GROUP_AUTOMATIC_CONTROL_PREFIX = "GroupAutomaticControl";
	public static final String URI_GROUP_SHUTTER_PREFIX = "GroupShutter";
	public static final String URI_GROUP_GATE_PREFIX = "GroupGate";
	public static final String URI_GROUP_GARAGE_DOOR_PREFIX = "GroupGarageDoor";
	/**
	 * GroupThermic is itself a prefix of GroupThermicSetpoint, GroupThermicLevel and
	 * GroupThermicSwitch, so a startsWith test for it also matches those three; testing the longer
	 * prefixes first keeps them apart.
	 */
	public static final String URI_GROUP_THERMIC_PREFIX = "GroupThermic";
	public static final String URI_GROUP_THERMIC_SETPOINT_PREFIX = "GroupThermicSetpoint";
	public static final String URI_GROUP_THERMIC_LEVEL_PREFIX = "GroupThermicLevel";
	public static final String URI_GROUP_THERMIC_SWITCH_PREFIX = "GroupThermicSwitch";
	public static final String URI_THERMAL_SYSTEM = "ThermalSystem";

	public static final String URI_ALARM_ZONE_PREFIX = "alarmZone";

	/*
	 * TYPE ZONE
	 */
	public static final String TYPE_THERMOSTAT_V1 = URI_X2D_PREFIX + "Thermostat v1";
	/**
	 * Each type is URI_X2D_PREFIX followed by a name and version, so TYPE_THERMAL_SYSTEM is
	 * "x2d:ThermalSystem". Both parts are constants, so the joined string is a compile-time
	 * constant usable as a switch case label.
	 */
	public static final String TYPE_THERMAL_SYSTEM = URI_X2D_PREFIX + "ThermalSystem";
	public static final String TYPE_THERMOSTAT_HEAT_SET_POINT_V2 = URI_X2D_PREFIX + "DigitalHeatThermostat v2";
	public static final String TYPE_THERMOSTAT_COOL_SET_POINT_V2 = URI_X2D_PREFIX + "DigitalCoolThermostat v2";
	public static final String TYPE_THERMOSTAT_HEAT_COOL_SET_POINT_V2 = URI_X2D_PREFIX + "DigitalReversibleThermostat v2";
	public static final String TYPE_THERMOSTAT_LEVEL_V2 = URI_X2D_PREFIX + "PilotWireHeatThermostat v2";

	/**
	 * The v3 thermostat types have heat-only and reversible variants but no cool-only one, unlike
	 * the v2 set above.
	 */
	public static final String TYPE_THERMOSTAT_HEAT_SET_POINT_V3 = URI_X2D_PREFIX + "DigitalHeatThermostat v3";
	public static final String TYPE_THERMOSTAT_HEAT_COOL_SET_POINT_V3 = URI_X2D_PREFIX + "DigitalReversibleThermostat v3";
	public static final String TYPE_THERMOSTAT_LEVEL_V3 = URI_X2D_PREFIX + "PilotWireHeatThermostat v3";
	public static final String TYPE_THERMOSTAT_REVERSIBLE_LEVEL_V3 = URI_X2D_PREFIX + "PilotWireReversibleThermostat v3";

	public static final String TYPE_SHUTTER_SWITCH_V2 = URI_X2D_PREFIX + "ShutterSwitch v2";
	public static final String TYPE_SHUTTER_TRIGGER_V2 = URI_X2D_PREFIX + "ShutterTrigger v2";
	public static final String TYPE_SHUTTER_BSO_V2 = URI_X2D_PREFIX + "ShutterBSO v2";
	public static final String TYPE_SHUTTER_POSITIONER_V2 = URI_X2D_PREFIX + "ShutterPositioner v2";
	public static final String TYPE_GROUP_SHUTTER = URI_X2D_PREFIX + "GroupShutter";

	public static final String TYPE_LIGHT_SWITCH_V2 = URI_X2D_PREFIX + "LightSwitch v2";
	public static final String TYPE_LIGHT_DIMMER_V2 = URI_X2D_PREFIX + "LightDimmer v2";
	public static final String TYPE_LIGHT_TRIGGER_V2 = URI_X2D_PREFIX + "LightTrigger v2";
	public static final String TYPE_GROUP_LIGHT = URI_X2D_PREFIX + "GroupLight";

	public static final String TYPE_GROUP_THERMIC = URI_X2D_PREFIX + "GroupThermic";
	public static final String TYPE_GROUP_THERMIC_SETPOINT = URI_X2D_PREFIX + "GroupThermicSetpoint";
	public static final String TYPE_GROUP_THERMIC_LEVEL = URI_X2D_PREFIX + "GroupThermicLevel";
	public static final String TYPE_REPEATER = URI_X2D_PREFIX + "Repeater";

	public static final String TYPE_ALARM_CENTRAL_UNIT_V1 = URI_X2D_PREFIX + "AlarmCentralUnit v1";
	/**
	 * This v3 central unit type joins name and version with an underscore, giving
	 * "x2d:AlarmCentralUnit_v3", while the peripheral types below use a space, so an exact match
	 * must use each string as it stands.
	 */
	public static final String TYPE_ALARM_CENTRAL_UNIT_V3 = URI_X2D_PREFIX + "AlarmCentralUnit_v3";
	public static final String TYPE_ALARM_PERIPHERAL_V1 = URI_X2D_PREFIX + "AlarmPeripheral v1";
	public static final String TYPE_ALARM_PERIPHERAL_V3 = URI_X2D_PREFIX + "AlarmPeripheral v3";

	public static final String TYPE_METER_INDOOR_SENSOR = URI_X2D_PREFIX + "IndoorTemperatureSensor v3";
	public static final String TYPE_METER_OUTDOOR_SENSOR = URI_X2D_PREFIX + "OutdoorTemperatureSensor v3";
	public static final String TYPE_METER_PPE = URI_X2D_PREFIX + "Meter v3";

	/*
	 * Pictos
	 */
	public static final String SHUTTER_SHUTTER = "shutter";
	public static final String SHUTTER_CEILING = "ceilingwindow";
	public static final String SHUTTER_AWNING = "awning";
	public static final String LIGHT_BOTTOM = "bottomlight";
	public static final String LIGHT_LIGHT = "light";
	public static final String LIGHT_WALLLIGHT = "walllight";
	public static final String LIGHT_CEILING = "ceilinglight";
	public static final String FRONT_DOOR = "frontdoor";
	public static final String GARAGE_DOOR = "garagedoor";
	public static final String GATE = "gate";
	public static final String THERMIC = "thermic";
	public static final String OTHER_PLUG = "plug";
	public static final String OTHER_AQUARIUM = "aquarium";
	public static final String OTHER_WATER = "watering";
	public static final String OTHER_WASHING_MACHINE = "washingmachine";
	public static final String OTHER_DISHWASHER = "dishwasher";
	public static final String OTHER_ECS = "ecs";
	public static final String OTHER_VMC = "vmc";
	public static final String OTHER_POOL = "pool";
	public static final String OTHER_FIRE_PLACE = "fireplace";
	public static final String OTHER_AUDIO = "audio";
	/**
	 * Some network values repeat picto values above: NETWORK_SHUTTER and SHUTTER_SHUTTER are both
	 * "shutter", and the gate, door, light and thermic network values equal GATE, FRONT_DOOR,
	 * GARAGE_DOOR, LIGHT_LIGHT and THERMIC, so a value alone does not show its group.
	 */
	public static final String NETWORK_SHUTTER = "shutter";
	public static final String NETWORK_GATE = "gate";
	public static final String NETWORK_FRONT_DOOR = "frontdoor";
	public static final String NETWORK_GARAGE_DOOR = "garagedoor";
	public static final String NETWORK_CONSUMPTION = "consumption";
	public static final String NETWORK_ALARM = "alarm";
	public static final String NETWORK_LIGHT = "light";
	public static final String NETWORK_THERMIC = "thermic";
	public static final String NETWORK_THERMIC_SWITCH = "thermic_switch";
	public static final String NETWORK_THERMIC_SETPOINT = "thermic_setpoint";
	public static final String NETWORK_THERMIC_LEVEL = "thermic_level";
	public static final String NETWORK_AUTOMATIC_CONTROL = "automaticcontrol";
	public static final String NETWORK_SENSOR = "sensor";
	public static final String NETWORK_ALARM_ALL = "alarm_all";

	public static final String ROOM_KITCHEN = "kitchen";
	public static final String ROOM_BATHROOM = "bathroom";
	public static final String ROOM_GARAGE = "garage";
	public static final String ROOM_BEDROOM = "bedroom";
	public static final String ROOM_OFFICE = "office";
	public static final String ROOM_TELEVISION = "television";
	public static final String ROOM_CHILDREN = "children";
	public static final String ROOM_EATING = "eating";
	public static final String ROOM_PARTY = "party";

	/**
	 * ROOM_PARTY and SCENARIO_PARTY are both "party", and bedroom, garage and television also
	 * appear in both the room and the scenario groups.
	 */
	public static final String SCENARIO_INSIDE = "inside";
	public static final String SCENARIO_NIGHT = "night";
	public static final String SCENARIO_CLAP = "clap";
	public static final String SCENARIO_DAY = "day";
	public static final String SCENARIO_PARTY = "party";
	public static final String SCENARIO_BEDROOM = "bedroom";
	public static final String SCENARIO_GARAGE = "garage";
	public static final String SCENARIO_TELEVISION = "television";
	public static final String SCENARIO_OUTSIDE = "outside";

	/**
	 * Each list is wrapped by Collections.unmodifiableList over Arrays.asList, so add, remove and
	 * set throw UnsupportedOperationException. Element order is the order written here, which for
	 * the scenario and room lists differs from declaration order; for example, the scenario list
	 * starts with party.
	 */
	public static final List<String> LIST_PICTO_LIGHT = Collections.unmodifiableList(Arrays.asList(LIGHT_BOTTOM, LIGHT_LIGHT, LIGHT_WALLLIGHT, LIGHT_CEILING));
	public static final List<String> LIST_PICTO_SHUTTER = Collections.unmodifiableList(Arrays.asList(SHUTTER_SHUTTER, SHUTTER_CEILING, SHUTTER_AWNING));
	public static final List<String> LIST_PICTO_AUTOMATIC_CONTROL = Collections.unmodifiableList(Arrays.asList(OTHER_PLUG, OTHER_AQUARIUM, OTHER_WATER, OTHER_WASHING_MACHINE, OTHER_DISHWASHER, OTHER_ECS, OTHER_VMC,
			OTHER_POOL, OTHER_FIRE_PLACE, OTHER_AUDIO));
	public static final List<String> LIST_PICTO_SCENARIO = Collections.unmodifiableList(Arrays.asList(SCENARIO_PARTY, SCENARIO_TELEVISION, SCENARIO_OUTSIDE, SCENARIO_INSIDE, SCENARIO_BEDROOM,
			SCENARIO_DAY, SCENARIO_NIGHT, SCENARIO_GARAGE, SCENARIO_CLAP));

	public static final List<String> LIST_PICTO_ROOM = Collections.unmodifiableList(Arrays.asList(ROOM_GARAGE, ROOM_TELEVISION, ROOM_BEDROOM, ROOM_KITCHEN, ROOM_OFFICE, ROOM_EATING, ROOM_PARTY,
			ROOM_CHILDREN, ROOM_BATHROOM));

	/**
	 * These slot indexes run from 0 to 7. Shutter, light and thermic each get two distinct slots,
	 * while gate, garage door and automatic control all share 6 and 7, so an index of 6 cannot by
	 * itself say which of the three is meant.
	 */
	public static final int NETWORK_SHUTTER_1 = 0;
	public static final int NETWORK_SHUTTER_2 = 1;
	public static final int NETWORK_LIGHT_1 = 2;
	public static final int NETWORK_LIGHT_2 = 3;
	public static final int NETWORK_THERMIC_1 = 4;
	public static final int NETWORK_THERMIC_2 = 5;

	public static final int NETWORK_GATE_1 = 6;
	public static final int NETWORK_GATE_2 = 7;
	public static final int NETWORK_GARAGE_DOOR_1 = 6;
	public static final int NETWORK_GARAGE_DOOR_2 = 7;
	public static final int NETWORK_AUTOMATIC_CONTROL_1 = 6;
	public static final int NETWORK_AUTOMATIC_CONTROL_2 = 7;

	public static final int SEGMENT_DEVICE = 1;
	public static final int SEGMENT_NUMBER = 3;

	/*
	 * SHUTTERS
	 */
	public static final String SHUUTER_3_VENTAUX_BSO = "3ventaux_bso";
	/**
	 * There are six layout values, one for each of 1, 2 and 3 paired with bso or window. The
	 * count-1 values use the stem ventail while counts 2 and 3 use ventaux, so the strings cannot
	 * be built from the count alone.
	 */
	public static final String SHUUTER_3_VENTAUX_WINDOW = "3ventaux_window";
	public static final String SHUUTER_2_VENTAUX_BSO = "2ventaux_bso";
	public static final String SHUUTER_2_VENTAUX_WINDOW = "2ventaux_window";
	public static final String SHUUTER_1_VENTAIL_BSO = "1ventail_bso";
	public static final String SHUUTER_1_VENTAIL_WINDOW = "1ventail_window";

	public static final String VIDEO ="video";
	/**
	 * The three activhome values differ only in their trailing digit, 1 to 3.
	 */
	public static final String ACTIV_HOME1 ="activhome1";
	public static final String ACTIV_HOME2 ="activhome2";
	public static final String ACTIV_HOME3 ="activhome3";
}
