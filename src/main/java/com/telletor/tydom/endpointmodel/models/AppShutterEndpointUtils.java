package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.IEndpoint;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type Shutter endpoint.
 */
public abstract class AppShutterEndpointUtils extends AppEndpointUtils {

    /**
     * The Cmd name position command.
     */
    protected static String CMD_NAME_POSITION_CMD = "positionCmd";
    /**
     * The Cmd name stop.
     */
    protected static String CMD_NAME_STOP = "STOP";
    /**
     * The Cmd name position.
     */
    protected static String CMD_NAME_POSITION = "position";
    /**
     * The Cmd value toggle.
     */
    protected static String CMD_VALUE_TOGGLE = "TOGGLE";
    /**
     * The Cmd name Slope command.
     */
    protected static String CMD_NAME_SLOPE_CMD = "slopeCmd";
    /**
     * The Cmd name Slope.
     */
    protected static String CMD_NAME_SLOPE = "slope";

    private Logger log = LoggerFactory.getLogger(AppShutterEndpointUtils.class);

    private NumericData _position;

    /**
     * Null unless a subclass assigns it; getSlope then returns -1, while setSlope needs it
     * assigned.
     */
    protected NumericData _slope;
    private ShutterCommand _shutterCommand;
    /**
     * Null until set or first read; getSlopeCmd then fills in stop.
     */
    protected ShutterSlopeCommand _slopeCmd;

    /**
     * Recomputed from the data on every update.
     */
    private boolean _intrusion;
    private boolean _isTriggerShutter = false;

    private ShutterType _type;

    private List<String> _shutterDefaults;

    /**
     * Instantiates a new Shutter endpoint.
     *
     * @param position the position
     */
    public AppShutterEndpointUtils(NumericData position) {
        _position = position;
    }

    @Override
    public void setIEndpoint(IEndpoint iep) {
        super.setIEndpoint(iep);
        // Parses the data right after the base class stores the endpoint, so position, defaults
        // and intrusion are current once attached.
        update(iep.getData());
    }

    private void getAllDefaultsAndInfos(String data) {
        // A fresh list on each update, so a default absent from the new data disappears instead of
        // lingering.
        _shutterDefaults = new ArrayList<>();
        for (TydomParser.ShutterDefault d : TydomParser.ShutterDefault.values()) {
            // A ShutterDefault name is kept only when the data holds it as true.
            if (TydomParser.getBooleanDataValue(data, "name", d._default)) {
                _shutterDefaults.add(d._default);
            }
        }

        // Refreshed together with the defaults, so both always follow the last data parsed.
        _intrusion = TydomParser.getBooleanDataValue(data, "name", "intrusion");
    }

    /**
     * Gets defaults.
     *
     * @return the defaults
     */
    public List<String> getDefaults() {
        // Empty before the first update; afterwards the live list, which the next update replaces.
        if (_shutterDefaults == null)
            _shutterDefaults = new ArrayList<>();

        return _shutterDefaults;
    }

    public boolean getIntrusion() {
        return _intrusion;
    }

    /**
     * Sets position.
     *
     * @param position the position
     */
    public void setPosition(double position) {
        // No range or step check here; the value is stored as given.
        _position.setValue(position);
    }

    /**
     * Gets position.
     *
     * @return the position
     */
    public double getPosition() {
        return _position.getValue();
    }

    /**
     * Position is valid boolean.
     *
     * @return the boolean
     */
    public boolean positionIsValid() {
        return _position.getIsValidValue();
    }

    /**
     * Position is unknown boolean.
     *
     * @return the boolean
     */
    public boolean positionIsUnknown() {
        return _position.getIsUnknownValue();
    }

    /**
     * Sets Slope.
     *
     * @param Slope the Slope
     */
    public void setSlope(double Slope) {
        // Stores the raw value, not the inverted one getSlope returns: setSlope(30) then
        // getSlope() gives 70.
        _slope.setValue(Slope);
    }

    /**
     * Gets Slope.
     *
     * @return the Slope
     */
    public double getSlope() {
        // Without a slope descriptor, -1 signals that there is no slope.
        if (_slope == null)
            return -1;

        //La valeur de slope récupérée est une valeur opposée à la position
        // comme utilisée pour position, on fait donc 100 - slope
        return (100 - _slope.getValue());
    }

    /**
     * Sets Slope command.
     *
     * @param slopeCmd the Slope command
     */
    public void setSlopeCmd(ShutterSlopeCommand slopeCmd) {
        _slopeCmd = slopeCmd;
    }

    /**
     * Gets Slope command.
     *
     * @return the Slope command
     */
    public ShutterSlopeCommand getSlopeCmd() {
        // Falls back to stop on first read and keeps it, so later reads return the same command.
        if (_slopeCmd == null)
            _slopeCmd = ShutterSlopeCommand.stop;

        return _slopeCmd;
    }

    /**
     * Gets max position.
     *
     * @return the max position
     */
    public double getMaxPosition() {
        // Bounds and step come straight from the position descriptor given at construction.
        return _position._max;
    }

    /**
     * Gets min position.
     *
     * @return the min position
     */
    public double getMinPosition() {
        return _position._min;
    }

    /**
     * Gets step.
     *
     * @return the step
     */
    public double getStep() {
        return _position.getStep();
    }

    /**
     * Sets shutter command
     *
     * @param shutterCommand the shutter command
     */
    public void setShutterCommand(ShutterCommand shutterCommand) {
        _shutterCommand = shutterCommand;
    }

    /**
     * Gets shutter command.
     *
     * @return the shutter command
     */
    public ShutterCommand getShutterCommand() {
        return _shutterCommand;
    }

    /**
     * Sets Shutter type.
     *
     * @param value the value
     */
    public void setType(ShutterType value) {
        _type = value;
    }

    /**
     * Gets Shutter type.
     *
     * @return the type
     */
    public ShutterType getType() {
        return _type;
    }

    @Override
    public AppUsage getUsage() {
        return AppUsage.shutter;
    }

    @Override
    public void update(String newData) {
        double newPosition = TydomParser.getNumericDataValue(newData, "name", CMD_NAME_POSITION);

        // Kept straight after the position lookup and ahead of any other TydomParser call, since
        // it takes no argument and can only reflect earlier parser calls.
        boolean positionUnknownValue = TydomParser.isUnknownValue();

        JSONObject json = TydomParser.getJsonObjectFromName(newData, CMD_NAME_POSITION);
        EndpointData edp = new EndpointData(json);

        // Position, validity and unknown flag are replaced together on every update; validity is
        // true only for "upToDate".
        _position.setValue(newPosition);
        _position.setIsValidValue(edp.isValid());
        _position.setIsUnknownValue(positionUnknownValue);

        // Runs last, so defaults and intrusion come from the same data as the position.
        getAllDefaultsAndInfos(newData);
    }

    public enum ShutterType {
        shutter("SHUTTER"),
        bso("BSO"),
        projection("PROJECTION"),
        klineActiveHome("KLINE_ACTIVE_HOME"),
        klineShutter("KLINE_SHUTTER"),
        klineBso("KLINE_BSO");

        private String _shutterType;

        ShutterType(String type) {
            _shutterType = type;
        }
    }

    /**
     * Each constant pairs with an upper-case command string held in the public _shutterCmd.
     */
    public enum ShutterCommand {
        down("DOWN"),
        up("UP"),
        stop("STOP"),
        up_slow("UP_SLOW"),
        down_slow("DOWN_SLOW"),
        favorit1("FAVORIT1"),
        favorit2("FAVORIT2"),
        toggle("TOGGLE");

        public String _shutterCmd;

        ShutterCommand(String command) {
            _shutterCmd = command;
        }
    }

    /**
     * Each constant pairs with an upper-case command string held in the public _shutterSlopeCmd.
     */
    public enum ShutterSlopeCommand {
        close("CLOSE"),
        open("OPEN"),
        stop("STOP"),
        openSlow("OPEN_SLOW"),
        closeSlow("CLOSE_SLOW"),
        favorit("FAVORIT");

        public String _shutterSlopeCmd;

        ShutterSlopeCommand(String name) {
            _shutterSlopeCmd = name;
        }
    }

    @Override
    public List<Pair> getKeysValuesStopCommand(){
        List<Pair> list_keys_values = new ArrayList<>();
        // Stop is sent as positionCmd=STOP, whatever the current position.
        list_keys_values.add(new Pair(CMD_NAME_POSITION_CMD, CMD_NAME_STOP));
        return list_keys_values;
    }
}
