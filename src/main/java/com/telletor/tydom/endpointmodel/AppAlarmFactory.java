/*
 * Chooses the endpoint model for an alarm-usage endpoint from its metadata JSON. A repeater-shaped
 * meta is checked first, then the alarm models by which named entries appear. Anything else gets
 * whatever AppUnknownFactory yields.
 */
package com.telletor.tydom.endpointmodel;

import com.telletor.tydom.endpointmodel.models.AppAlarmTyxalEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppAlarmTyxalPlusEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppRepeaterEndpointUtils;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class 		AppAlarmFactory extends AppEndpointBaseFactory {
	private Logger log = LoggerFactory.getLogger(AppAlarmFactory.class);

	@Override
	protected AppEndpointUtils getAppEndpoint(String usage, String name, String meta, String cmeta) {
		if (isARepeater(meta))
			return new AppRepeaterEndpointUtils();
		// TYXAL & TYPLUS
		JSONObject alarmModeMeta= TydomParser.getJsonObjectFromName(meta, "alarmMode");
		// Both alarm models need an alarmMode entry; without it the meta goes straight to the
		// unknown fallback.
		if (alarmModeMeta != null) {
			// TyPLUS
			JSONObject zone1StateMeta= TydomParser.getJsonObjectFromName(meta, "zone1State");
			// zone1State is tested before part1State, so meta that carries both entries yields the
			// Tyxal Plus model.
			if (zone1StateMeta != null) {
				return new AppAlarmTyxalPlusEndpointUtils();
			}
			// TYXAL
			JSONObject part1StateMeta= TydomParser.getJsonObjectFromName(meta, "part1State");
			if (part1StateMeta != null) {
				return new AppAlarmTyxalEndpointUtils();
			}
		}
		// default
		return new AppUnknownFactory().getAppEndpoint(usage, name, meta, cmeta);
	}
}
