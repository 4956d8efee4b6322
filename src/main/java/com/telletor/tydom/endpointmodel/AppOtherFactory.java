/*
 * Chooses the endpoint model for an "other" endpoint from its metadata. Repeaters are checked
 * first, then a TOGGLE command gives a trigger, then a level value gives an on/off or dimmer model
 * depending on its step. Anything else is handed to AppUnknownFactory.
 */
package com.telletor.tydom.endpointmodel;

import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppOtherDimmerEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppOtherOnOffEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppOtherTriggerEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppRepeaterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.NumericData;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppOtherFactory extends AppEndpointBaseFactory {

	private Logger log = LoggerFactory.getLogger(AppOtherFactory.class);

	@Override
	protected AppEndpointUtils getAppEndpoint(String usage, String type, String metadata, String cMetadata) {

		if (isARepeater(metadata)) {
			return new AppRepeaterEndpointUtils();
		}

		NumericData dataLevel = TydomParser.getNumericMetadata(metadata, "name", "level");
		ArrayList<String> dataCmd = TydomParser.getEnumStringMetadata(metadata, "name", "levelCmd");
		// The toggle test comes before the level test, so metadata with both a TOGGLE levelCmd and
		// a level entry is modelled as a trigger.
		if (dataCmd != null && dataCmd.size() != 0 && dataCmd.get(0).equals("TOGGLE")) {
			AppOtherTriggerEndpointUtils utils = new AppOtherTriggerEndpointUtils();
			utils.setIsTriggerOther();
			return utils;
		} else if (dataLevel != null) {
			// A level step of exactly 100 is taken as a two-state switch; any other step, such as
			// 1, gives a dimmer.
			if (dataLevel.getStep() == 100) {
				return new AppOtherOnOffEndpointUtils(dataLevel);
			} else {
				return new AppOtherDimmerEndpointUtils(dataLevel);
			}
		}

		return new AppUnknownFactory().getAppEndpoint(usage, type, metadata, cMetadata);
	}


}
