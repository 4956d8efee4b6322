/*
 * Classifies hvac, electric and boiler endpoints. A setpoint entry gives the setpoint model;
 * otherwise a non-empty thermicLevel list gives the level model. Repeater meta and everything else
 * are handled as in the other factories.
 */
package com.telletor.tydom.endpointmodel;

import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacLevelUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacSetpointUtils;
import com.telletor.tydom.endpointmodel.models.AppRepeaterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.NumericData;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppHvacFactory extends AppEndpointBaseFactory {
	private Logger log = LoggerFactory.getLogger(AppHvacFactory.class);
	
	@Override
	protected AppEndpointUtils getAppEndpoint(String usage, String name, String meta, String cmeta) {
		if (isARepeater(meta))
			return new AppRepeaterEndpointUtils();
		// detect setpoint
		NumericData data= TydomParser.getNumericMetadata(meta, "name", "setpoint");
		// Setpoint wins over thermicLevel, and both models receive the raw meta string rather than
		// the parsed data.
		if (data != null)
			return new AppHvacSetpointUtils(meta);
		//  detect thermic level
		ArrayList<String> listLevel= TydomParser.getEnumStringMetadata(meta, "name", "thermicLevel");
		// An empty or missing thermicLevel list goes to the unknown fallback.
		if ((listLevel != null) && (listLevel.size() > 0)) {
			return new AppHvacLevelUtils(meta);
		}
		// default 
		return new AppUnknownFactory().getAppEndpoint(usage, name, meta, cmeta);
	}

}
