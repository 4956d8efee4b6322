/*
 * Turns an IEndpoint, or raw usage and metadata strings, into an endpoint model. The usage string
 * is mapped to an AppUsage, a new per-usage factory is created on each call, and its result is
 * returned. A null or unmatched usage goes to AppUnknownFactory. The helper methods reuse this
 * dispatch to judge whether metadata fits a usage and to classify models as repeaters or triggers.
 */
package com.telletor.tydom.endpointmodel;

import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGarageDoorEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGateEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppLightEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppOtherEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppOutTemperatureEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppRepeaterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterTriggerEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppUnknownEndpointUtils;

public class AppEndpointFactory {

	/**
	 * return endpoint model
	 */
	public AppEndpointUtils getAppEndpoint(IEndpoint endpoint) {
		if (endpoint == null) 
			return null;
		// call implementation
		AppEndpointUtils endpointUtils= getAppEndpoint(endpoint.getFirstUsage(), 
			endpoint.getLastUsage(), 
			endpoint.getMetadata(),
			endpoint.getCMetadata());
		
		if (endpointUtils != null) 
			endpointUtils.setIEndpoint(endpoint);
		return endpointUtils;
	}
	private AppEndpointUtils getAppEndpoint(String usage, String name, String meta, String cmeta) {
		AppEndpointBaseFactory unknownAppEndpoint= new AppUnknownFactory();
		// With no usage there is nothing to dispatch on, so the metadata goes straight to the
		// unknown factory.
		if (usage == null)
			return unknownAppEndpoint.getAppEndpoint(usage, name, meta, cmeta);
		AppUsage appUsage= AppUsage.getAppUsage(usage);
		AppEndpointBaseFactory appEndpoint;
		switch (appUsage)
		{
			// hvac
			case hvac: 
			// The electric and boiler usages fall through to the same hvac factory as hvac.
			case electric:
			case boiler:
				appEndpoint= new AppHvacFactory();
				return appEndpoint.getAppEndpoint(usage, name, meta, cmeta);
			// shutter
			case shutter: 
				appEndpoint= new AppShutterFactory();
				return appEndpoint.getAppEndpoint(usage, name, meta, cmeta);
			// light
			case light: 
				appEndpoint= new AppLightFactory();
				return appEndpoint.getAppEndpoint(usage, name, meta, cmeta);
			case garage_door:
				appEndpoint= new AppGarageDoorFactory();
				return appEndpoint.getAppEndpoint(usage, name, meta, cmeta);
			case gate:
				appEndpoint= new AppGateFactory();
				return appEndpoint.getAppEndpoint(usage, name, meta, cmeta);
			case others: 
				appEndpoint= new AppOtherFactory();
				return appEndpoint.getAppEndpoint(usage, name, meta, cmeta);
			case alarm: 
				appEndpoint= new AppAlarmFactory();
				return appEndpoint.getAppEndpoint(usage, name, meta, cmeta);
			
			// All six kline usages are handled by the detector factory.
			case klineDoor: 
			case klineWindow: 
			case klineWindowFrench: 
			case klineWindowSliding: 
			case klineWindowOthers: 
			case klineDetect: 
				appEndpoint= new AppDetectFactory();
				return appEndpoint.getAppEndpoint(usage, name, meta, cmeta);
			
			case conso: 
				appEndpoint= new AppConsoFactory();
				return appEndpoint.getAppEndpoint(usage, name, meta, cmeta);
			case	belmDoor: 
				appEndpoint= new AppBelmDoorFactory();
				return appEndpoint.getAppEndpoint(usage, name, meta, cmeta);
	
			default: return unknownAppEndpoint.getAppEndpoint(usage, name, meta, cmeta);
		}
	}
	
	/**
	 * Metadata of two characters or fewer, such as an empty array "[]", is rejected before
	 * dispatch. After dispatch, a null, unknown or repeater model means incompatible, and every
	 * other model, AppOutTemperature included, means compatible.
	 */
	public boolean isUsageCompatibleWithMeta(String usage, String name, String meta){
		if ((meta == null) || (meta.length() <= 2))
			return false;
		AppEndpointUtils appEndpointUtils= getAppEndpoint(usage, name, meta, null);
		if (appEndpointUtils == null) return false;
		if 	(appEndpointUtils instanceof AppOutTemperatureEndpointUtils) 
			return true;
		if ((appEndpointUtils instanceof AppUnknownEndpointUtils) || (appEndpointUtils instanceof AppRepeaterEndpointUtils))
			return false;
		return true;
	}
	public boolean isUsageCompatibleWithCMeta(String usage, String name, String cmeta){
		// Runs the same test driven by cmeta alone. Meta is passed as null, so each factory's
		// repeater check returns false and the outcome depends on how its lookups treat a null
		// meta.
		if ((cmeta == null) || (cmeta.length() <= 2))
			return false;
		AppEndpointUtils appEndpointUtils= getAppEndpoint(usage, name, null, cmeta);
		if (appEndpointUtils == null) return false;
		if ((appEndpointUtils instanceof AppUnknownEndpointUtils) || (appEndpointUtils instanceof AppRepeaterEndpointUtils))
			return false;
		return true;
	}
	
	// utils
	public AppUsage getAppEndpointUsage(IEndpoint endpoint) {
		// The endpoint is dereferenced directly, so it must not be null.
		return AppUsage.getAppUsage(endpoint.getFirstUsage());
	}
	
	public  boolean isRepeater(AppEndpointUtils endpoint) {
		// A shutter trigger model is also counted as a repeater here.
		if (endpoint instanceof AppRepeaterEndpointUtils) return true;
		if (endpoint instanceof AppShutterTriggerEndpointUtils) return true;
		return false;
	}
	public  boolean isTrigger(IEndpoint endpoint) {
		// Builds the full model and reads the trigger flag of the garage door, light, gate or
		// other model. Any other model, or a null endpoint, gives false.
		AppEndpointUtils appEp= getAppEndpoint(endpoint);
		if (appEp instanceof AppGarageDoorEndpointUtils)
			return ((AppGarageDoorEndpointUtils)appEp).getIsTriggerGarageDoor();
		if (appEp instanceof AppLightEndpointUtils)
			return ((AppLightEndpointUtils)appEp).getIsTriggerLight();
		if (appEp instanceof AppGateEndpointUtils)
			return ((AppGateEndpointUtils)appEp).getIsTriggerGate();
		if (appEp instanceof AppOtherEndpointUtils)
			return ((AppOtherEndpointUtils)appEp).getIsTriggerOther();
		return false;
	}
	
	private boolean containsValidMeta(IEndpoint endpoint) {
		if (endpoint.getMetadata() ==null) return false;
		if (endpoint.getMetadata().length() < 5) return false;
		return true;
	}
}
