/*
 * Turns one XML element of the old configuration into the matching OldDevice subclass. getDevice
 * reads the device type from the URI text before the first slash and picks a class in a switch,
 * where some cases also check the picto or networkName attribute. It then copies the shared
 * attributes onto whatever it built. Types that match no case yield null.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

import com.telletor.tydom.app.migration.parsing.xml.UtilXML;

import java.util.Random;

import org.jdom2.Element;

public class DeviceFactory {

	/**
	 * Fallback id for an element with no usable id attribute: a value from 0 up to but not
	 * including Integer.MAX_VALUE, so never negative and never equal to ID_UNKNOWN or ID_NOT_USED.
	 */
	public static Integer getRandomId() {
		Random random = new Random();
		return random.nextInt(Integer.MAX_VALUE);
	}

	public OldDevice getDevice(String uri, Element elt) {
		OldDevice device = null;
		// Only table[0], the type prefix, is used here; for example "x2d:Repeater/..." selects
		// OldDeviceMeshRepeater.
		String[] table = uri.split("/");
		Integer id = UtilXML.parseInteger(elt.getAttribute("id"),getRandomId());
		String picto = UtilXML.parseString(elt.getAttribute("picto"), "");
		String networkName = UtilXML.parseString(elt.getAttribute("networkName"), "");
		switch (table[0]){
			case "x2d:ShutterSwitch v2":
			case "x2d:ShutterTrigger v2":
			case "x2d:ShutterPositioner v2":
				// Shutter types with picto activhome1, activhome2 or activhome3 get the ActivHome
				// variant; any other picto, including the empty default, gets the plain mesh
				// shutter.
				if( picto.equals("activhome1") || picto.equals("activhome2") || picto.equals("activhome3") ){
					device = new OldDeviceMeshShutterActivHome(id ,uri);
				}else{
					device = new OldDeviceMeshShutter(id ,uri);
				}
			break;
			case "x2d:LightTrigger v2":
				device = new OldDeviceMeshTriggerLight(id ,uri);
				break;
			case "x2d:LightSwitch v2":
			case "x2d:LightDimmer v2":
				// A light switch or dimmer whose networkName is exactly "frontdoor" becomes an
				// OldDeviceMeshPOD instead of a light.
				if ( networkName.equals("frontdoor") ) {
					device = new OldDeviceMeshPOD(id ,uri);
				} else {
					device = new OldDeviceMeshLight(id ,uri);
				}
				break;
			case "x2d:GroupShutter":
				device = new OldDeviceMeshGroupShutter(id ,uri);
				break;
			case "x2d:AlarmCentralUnit v1":
			case "x2d:AlarmCentralUnit_v3":
			case "x2d:AlarmPeripheral v1":
			case "x2d:AlarmPeripheral v3":
				String name = UtilXML.parseString(elt.getAttribute("name"), "");
				// Missing alarm attributes default to -1 for code and number and to the empty
				// string for name and label.
				int code = UtilXML.parseInteger(elt.getAttribute("code"), -1);
				int number = UtilXML.parseInteger(elt.getAttribute("number"), -1);
				String label = UtilXML.parseString(elt.getAttribute("label"), "");
				UtilXML.parseInteger(elt.getAttribute("numZone"), -1);
				// Alarm peripherals produce no device
				if(table[0].equals("x2d:AlarmCentralUnit v1")){
					device = new OldDeviceAlarmCentraleV1(id ,uri ,name ,code ,number ,label);
				} else if(table[0].equals("x2d:AlarmCentralUnit_v3")){
					device = new OldDeviceAlarmCentraleV3(id ,uri ,name ,code ,number ,label);
				}
				break;
			case "x2d:ThermalSystem":
				device = new OldDeviceThermalSystem(id ,uri);
				break;
			case "x2d:GroupLight":
				device = new OldDeviceMeshGroupLight(id ,uri);
				break;
			case "x2d:PilotWireHeatThermostat v2":
			case "x2d:DigitalReversibleThermostat v2":
			case "x2d:DigitalCoolThermostat v2":
			case "x2d:DigitalHeatThermostat v2":
				device = new OldDeviceMeshThermic(id ,uri);
				break;
			case "x2d:PilotWireHeatThermostat v3":
			case "x2d:PilotWireReversibleThermostat v3":
			case "x2d:DigitalReversibleThermostat v3":
			case "x2d:DigitalHeatThermostat v3":
				device = new OldDeviceThermicPPE(id ,uri);
				break;
			case "x2d:ShutterBSO v2":
				device = new OldDeviceMeshShutterBSO(id ,uri);
				break;
			case "x2d:GroupThermic":
			case "x2d:GroupThermicLevel":
			case "x2d:GroupThermicSetpoint":
				device = new OldDeviceMeshGroupThermic(id ,uri);
				break;
			case "x2d:Thermostat v1":
				device = new OldDeviceAMThermic(id,uri);
				break;
			case "x2d:Repeater":
				device = new OldDeviceMeshRepeater(id ,uri);
				break;
			case "x2d:OutdoorTemperatureSensor v3":
				device = new OldDeviceOutdoorSensor(id ,uri);
				break;
			case "x2d:Meter v3":
				device = new OldDeviceConsoPPE(id ,uri);
				break;
		}

		// Shared attributes are applied after construction, with the device's own name and
		// position passed as the defaults, so the constructed values stand when the attributes are
		// absent.
		if ( device!= null ) {
			device.setName(UtilXML
					.parseString(elt.getAttribute("name"), device.getName()));
			device.setFavorite(false);
			// networkName only becomes the usage when the constructed device has none, so a usage
			// set during construction is kept.
			if(device.getUsage() == null || device.getUsage().isEmpty()){
				String usage = networkName;
				device.setUsage(usage);
			}
			device.setPicto(picto);
			device.setPosition(UtilXML.parseInteger(elt.getAttribute("position"),device.getPosition()));
		}
		return device;
	}
}
