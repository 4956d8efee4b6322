/*
 * Picks the shutter endpoint model from the metadata entries named slope, position and
 * positionCmd, plus the type string. Repeaters are checked first, and a TOGGLE command with no
 * slope gives a trigger. Every other model needs a position: its step and whether a slope exists
 * decide between the on/off, dimmer and AppShutterBsoDimmerEndpointUtils models, and type chooses
 * the ShutterType tag. Cases that no branch returns from fall through to AppUnknownFactory.
 */
package com.telletor.tydom.endpointmodel;

import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppRepeaterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterBsoDimmerEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterDimmerEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils.ShutterCommand;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils.ShutterType;
import com.telletor.tydom.endpointmodel.models.AppShutterOnOffEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterTriggerEndpointUtils;
import com.telletor.tydom.endpointmodel.models.NumericData;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppShutterFactory extends AppEndpointBaseFactory {

	private Logger log = LoggerFactory.getLogger(AppShutterFactory.class);

	@Override
	protected AppEndpointUtils getAppEndpoint(String usage, String type, String metadata, String cMetadata) {

        if (isARepeater(metadata)) {
            return new AppRepeaterEndpointUtils();
        }

        NumericData dataSlope = TydomParser.getNumericMetadata(metadata, "name", "slope");
        NumericData dataPos = TydomParser.getNumericMetadata(metadata, "name", "position");
        ArrayList<String> dataCmd = TydomParser.getEnumStringMetadata(metadata, "name", "positionCmd");

        // A TOGGLE command only yields a trigger when no slope is present; with a slope, the
        // position branch is tried instead.
        if (dataCmd != null && dataCmd.size() != 0 && dataCmd.get(0).equals("TOGGLE") && dataSlope == null) {
            AppShutterTriggerEndpointUtils utils = new AppShutterTriggerEndpointUtils();
            utils.setType(ShutterType.shutter);
            return utils;
        } else if (dataPos != null) {
            // Step 100 together with a slope has no branch here and falls through to
            // AppUnknownFactory, e.g. a position step of 100 plus any slope entry.
            if (dataPos.getStep() == 100) {
                if (dataSlope == null) {
                    AppShutterOnOffEndpointUtils utils = new AppShutterOnOffEndpointUtils(dataPos);
                    utils.setType(ShutterType.shutter);
                    return utils;
                }
            } else {
                if (dataSlope == null) {
                    // The kline types only get their own tag when the command list also contains
                    // the favorit1 command; otherwise they end up as a plain shutter dimmer.
                    if (ShutterType.klineActiveHome.toString().equals(type) && dataCmd != null && dataCmd.contains(ShutterCommand.favorit1._shutterCmd)) {
                        AppShutterDimmerEndpointUtils utils = new AppShutterDimmerEndpointUtils(dataPos);
                        utils.setType(ShutterType.klineActiveHome);
                        return utils;
                    } else if (ShutterType.klineShutter.toString().equals(type) && dataCmd != null && dataCmd.contains(ShutterCommand.favorit1._shutterCmd)) {
                        AppShutterDimmerEndpointUtils utils = new AppShutterDimmerEndpointUtils(dataPos);
                        utils.setType(ShutterType.klineShutter);
                        return utils;
                    } else {
                        AppShutterDimmerEndpointUtils utils = new AppShutterDimmerEndpointUtils(dataPos);
                        utils.setType(ShutterType.shutter);
                        return utils;
                    }
                } else {
                    // With a slope, the full metadata is passed on and the tag is chosen in order:
                    // a slope step of 100 gives projection whatever the type, then a klineShutter
                    // or klineBso type gives klineBso, then klineActiveHome, and otherwise bso.
                    AppShutterBsoDimmerEndpointUtils utils = new AppShutterBsoDimmerEndpointUtils(metadata, dataPos);
                    if (dataSlope != null && dataSlope.getStep() == 100) {
                        utils.setType(ShutterType.projection);
                    } else if (ShutterType.klineShutter.toString().equals(type) || ShutterType.klineBso.toString().equals(type)) {
                        utils.setType(ShutterType.klineBso);
                    } else if (ShutterType.klineActiveHome.toString().equals(type)) {
                        utils.setType(ShutterType.klineActiveHome);
                    } else {
                        utils.setType(ShutterType.bso);
                    }
                    return utils;
                }
            }
        }

        return new AppUnknownFactory().getAppEndpoint(usage, type, metadata, cMetadata);

    }

}
