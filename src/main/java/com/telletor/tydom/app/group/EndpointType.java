package com.telletor.tydom.app.group;

import com.telletor.tydom.app.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum EndpointType {
	
	/** Type = setpoint */
	setpoint("setpoint"),
	
	/** Type = level */
	level("level"),
	
	/** Type = invalid */
	invalid("invalid");
	
	/** The logger. */
    private static Logger log = LoggerFactory.getLogger(EndpointType.class);
	
	/** The type. */
	private String type;
	
	/**
	 * Instantiates a new endpoint type.
	 *
	 * @param type the type
	 */
	private EndpointType(String type) {
		this.type = type;
	}
	
	/**
	 * Gets the endpoint type.
	 *
	 * @param arg the arg
	 * @return the endpoint type
	 */
	public static EndpointType getEndpointType(String arg) {
		// Enum.valueOf throws NullPointerException, not IllegalArgumentException, on a null name,
		// so null has to be handled before the try.
		if (arg == null) {
			return invalid;
		}
		EndpointType result = invalid;
		try{
			// This matches the constant name exactly and is case-sensitive; the type string field
			// is never consulted.
			result = EndpointType.valueOf(arg);
		} catch (final IllegalArgumentException e) {
			log.error("Unknown type: {}, set to invalid", arg);
		}

		return result;
	}
	
	/**
	 * Gets the associated string id.
	 *
	 * @return the associated string id
	 */
	public static int getAssociatedStringId(EndpointType type) {
		// Stays 0 for invalid, so callers get no string resource for that type.
		int ressourceId = 0;
	        switch (type) {
			case setpoint:
				ressourceId = R.string.SETTINGS_GROUPS_SELECT_HVAC_SETPOINT_TEXT;
				break;
			case level :
				ressourceId = R.string.SETTINGS_GROUPS_SELECT_HVAC_LEVEL_TEXT;
				break;
			default:
				break;
	        }
		return ressourceId;
	}
}
