package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.IEndpoint;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type Shutter bso dimmer endpoint.
 */
public class AppShutterBsoDimmerEndpointUtils extends AppShutterDimmerEndpointUtils {

    private Logger log = LoggerFactory.getLogger(AppShutterBsoDimmerEndpointUtils.class);



    /**
     * Instantiates a new Shutter bso dimmer endpoint.
     *
     * @param metadata the metadata holding the slope
     * @param position the position
     */
    public AppShutterBsoDimmerEndpointUtils(String metadata, NumericData position) {
        super(position);
        // The slope descriptor is read from the metadata passed in; position handling is
        // inherited.
        _slope = TydomParser.getNumericMetadata(metadata, "name", AppShutterEndpointUtils.CMD_NAME_SLOPE);
    }

    @Override
    public void setIEndpoint(IEndpoint iep) {
        super.setIEndpoint(iep);
        // Runs after the inherited setIEndpoint, which has already parsed position and defaults.
        updateSlope(iep.getData());
    }

    /**
     * Update Slope.
     *
     * @param newData the new data
     */
    public void updateSlope(String newData) {
        double slope = TydomParser.getNumericDataValue(newData, "name", CMD_NAME_SLOPE);

        // Double.MIN_VALUE is taken as no value; the previous slope is then kept.
        if (slope != Double.MIN_VALUE) {
            setSlope(slope);
            log.debug("[BSO debug] update Slope with data {} and result={}",newData ,slope);
        }
        else
            log.debug("[BSO debug] update Slope Unknown value");
    }

    @Override
    public List<Pair> getKeysValuesCommand(){
        List<Pair> list_keys_values = new ArrayList<>();
        list_keys_values.add(new Pair(CMD_NAME_POSITION, String.valueOf(getPosition())));
        // Slope goes out inverted through getSlope: a stored 30 is sent as "70.0".
        list_keys_values.add(new Pair(CMD_NAME_SLOPE, String.valueOf(getSlope())));
        // Sent as the command string the constant holds, e.g. "OPEN_SLOW"; stop is used when none
        // was set.
        list_keys_values.add(new Pair(CMD_NAME_SLOPE_CMD, getSlopeCmd()._shutterSlopeCmd));
        return list_keys_values;
    }
}
