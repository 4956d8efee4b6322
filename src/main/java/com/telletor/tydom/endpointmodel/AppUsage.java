/*
 * Enumerates endpoint usages and converts usage strings to them without throwing on bad input:
 * null or unknown names map to invalid. It also folds electric and boiler into hvac as final
 * usages, and groups the klineWindow variants under klineWindow.
 */
package com.telletor.tydom.endpointmodel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum AppUsage {
	invalid,
	generalhvac,
    hvac,
    shutter,
    light,
    garage_door,
    gate,
    conso,
    alarm,
    others,
	klineDetect,
	klineDoor,
	klineWindow,
	klineWindowFrench,
	klineWindowSliding,
	klineWindowOthers,
	klineActiveHome,
	klineShutter,
	electric,
	boiler,
	repeater,
	product,
	camera,
	garage_door_horizontal,
	swingShutter,
	belmDoor;

	private static String[] klineWindowLastUsages = { klineWindowFrench.name(), klineWindowSliding.name(), klineWindowOthers.name() };

	private static Logger log = LoggerFactory.getLogger(AppUsage.class);

	public static AppUsage getAppUsage(String usage) {
		if (usage == null) {
			return invalid;
		}
		AppUsage res = invalid ;
		try {
			// valueOf is case-sensitive, so "Shutter" is logged and returned as invalid.
			res = valueOf(usage);
        } catch (IllegalArgumentException e) {
			log.error("Unknown usage: {}, set to invalid", usage);
		}
		return res;
	}

	public static String getFinalUsageFromUsage(String usage) {
		if (usage == null) {
			return null;
		}
		// An unknown string yields "invalid" here, not null; only a null input returns null.
		AppUsage lastUsage = getAppUsage(usage);
		switch (lastUsage) {
		case electric:
		case boiler:
			return hvac.name();
		default:
			return lastUsage.name();
		}
	}

	/**
	 * True only for the usages that getFinalUsageFromUsage rewrites to hvac.
	 */
	public static boolean isLastUsage(String usage) {
		if (usage == null) {
			return false;
		}
		AppUsage currentUsage = getAppUsage(usage);
		switch (currentUsage) {
		case electric:
		case boiler:
			return true;
		default:
			return false;
		}
	}

	public static AppUsage getGroupUsage(String usage) {
		if (usage != null
				&& (klineWindow.name().equals(usage) || klineWindowFrench.name().equals(usage) || klineWindowSliding.name().equals(usage)
						|| klineWindowOthers.name().equals(usage))) {
			return klineWindow;
		}
		return null;
	}

	public static String[] getGroupLastUsages(String usage) {
		if (getGroupUsage(usage) == klineWindow) {
			// Returns the same static array instance on every call, so callers must not modify it.
			return klineWindowLastUsages;
		}
		return null;
	}
}
