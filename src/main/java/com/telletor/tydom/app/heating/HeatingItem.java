/*
 * Holds the display state of one heating list row as plain mutable fields. The constructor fixes
 * the identity, type, texts, image and favourite flag, and starts the range at 10 to 30 with a 0.5
 * step. Everything else is filled in later through setters, which store their argument unchecked,
 * and is read back through getters. HeatingListAdapter reads these values to pick the slider
 * range, the slider position, the detail text and the warning icon. The list getters return the
 * stored list objects themselves, so changes made through them change the item.
 */
package com.telletor.tydom.app.heating;

import com.telletor.tydom.app.widgets.HeatingListControlView;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.List;

/**
 * The Representation of heating inten list
 */

public class HeatingItem {

    /*
     * All fields of heating item
     */
    private boolean _absence;
    private boolean _issueOpen;
    private boolean _antiFrost;
    private long _errors;
    private double _minValue;
    private double _maxValue;
    private double _scaleValue;
    private double _ambianteTemperature;
    private int _authorizationFlags;
    private int _authorization;
    /**
     * The adapter uses _value to position the slider only when this flag is true and
     * _valueIsUnknown is false; otherwise the slider is set to 0 and a waiting or unknown text is
     * shown.
     */
    private boolean _valueIsValid;
    private boolean _valueIsUnknown;
    /**
     * The adapter treats -1 as a marker value: it then centres the slider in the item's own range
     * instead of showing a temperature.
     */
    private double _value;
    /**
     * Starts as an empty list, so getDefaults is non-null unless setDefaults was given null.
     */
    private List<String> _defaults = new ArrayList<>();
    private HeatingItemType _type;
    private String _headerText;
    private String _detailText;
    private String _image;
    private long _position;
    private long _id;
    private long _uid;
    private long _endpointId;
    private boolean _isFavor;
    private HeatingListControlView.FilterMode _filterMode;
    /**
     * Can only go from false to true, through setIsGroup; nothing resets it.
     */
    private boolean _isGroup = false;
    private List<IControllable> _iControllableList = new ArrayList<>();
    private IControllable _iControllable;
    private boolean needRefresh;
    private int _modeFlags;
    /**
     * Package-private, unlike the other fields; getThermicLevelState never returns it as null.
     */
    AppHvacEndpointUtils.HvacThermicLevelState _hvacThermicLevelState;
    private AppHvacEndpointUtils _endPoint;

    /*
     * HeatingItemType
     */
    public enum HeatingItemType {
			/**
			 * Names must match exactly for getHeatingItemType, because valueOf is case-sensitive.
			 */
			setpoint, level, group;

        /**
         * @param arg the type name
         * @return the HeatingItemType, or null if unknown
         */
        public static HeatingItemType getHeatingItemType(String arg) {
            if (arg == null) {
                // A null name gives null rather than an exception.
                return null;
            }
            HeatingItemType result = null;
            try {
                // An unknown name such as "Setpoint" makes valueOf throw IllegalArgumentException,
                // which is swallowed, so null is returned.
                result = HeatingItemType.valueOf(arg);
            } catch (final IllegalArgumentException e) {
            }
            return result;
        }

	}

	/**
	 * Instantiates a new heating item.
	 *
	 * @param id the id
	 * @param type the type
	 * @param header the header
	 * @param detail the detail
	 */
	public HeatingItem(final long id,final long uid,final long endpointId, final HeatingItemType type, final String header, final String detail,
            final String image,final boolean isFavor) {
		this._id = id;
		this._uid = uid;
		this._endpointId = endpointId;
		this._type = type;
		this._headerText = header;
		this._detailText = detail;
		this._image = image;
		this._isFavor = isFavor;
		// The defaults match the adapter's own fallback range; the setters below replace them per
		// item.
		this._maxValue = 30;
		this._minValue = 10;
		this._scaleValue = 0.5;
	}

	/**
	 * Gets the header text.
	 *
	 * @return the header text
	 */
	public String getHeaderText() {
		return this._headerText;

	}

	/**
	 * Gets the detail text.
	 *
	 * @return the detail text
	 */
	public String getDetailText() {
		return this._detailText;

	}

	/**
	 * Sets the detail text.
	 *
	 * @param arg the detail text
	 */
	public void setDetailText(final String arg) {
		this._detailText = arg;

	}

	/**
	 * Gets the image.
	 *
	 * @return the image
	 */
	public String getImage() {
		return this._image;

	}

	/**
	 * Sets the image.
	 *
	 * @param arg the image
	 */
	public void setImage(final String arg) {
		this._image = arg;

	}

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public long getId() {
		return this._id;

	}

    public long getUid() {
        return this._uid;
    }
    /**
     * Gets the endpointId.
     *
     * @return the endpointId
     */
    public long getEndpointId() {
        return this._endpointId;

    }

    /**
     * Get is favor
     *
     * @return the isFavor
     */
    public boolean getIsFavor() {
        return this._isFavor;

    }

    /**
     * Set is favor
     *
     * @param isFavor
     */
    public void setIsFavor(final boolean isFavor) {
        this._isFavor = isFavor;

    }

    /**
     * No check keeps max above min; the adapter passes both straight to the slider.
     */
    public void setMaxValue(final double arg) {
        this._maxValue = arg;
    }

    public double getMaxValue() {
        return this._maxValue;
    }

    public void setMinValue(final double arg) {
        this._minValue = arg;
    }

    public double getMinValue() {
        return this._minValue;
    }

    /**
     * For setpoint items the adapter lowers the slider's minimum by this step, e.g. min 10 and
     * step 0.5 give a lower bound of 9.5.
     */
    public void setScaleValue(final double arg) {
        this._scaleValue = arg;
    }

    public double getScaleValue() {
        return this._scaleValue;
    }

    public void setAmbianteTemperature(final double arg) {
        this._ambianteTemperature = arg;
    }

    public double getAmbianteTemperature() {
        return this._ambianteTemperature;
    }

    public void setAuthorizationFlags(final int arg) {
        this._authorizationFlags = arg;
    }

    public int getAuthorizationFlags() {
        return this._authorizationFlags;
    }

    public void setAuthorization(final int arg) {
        this._authorization = arg;
    }

    public int getAuthorization() {
        return this._authorization;
    }

    public void setValueIsValid(final boolean arg) {
        this._valueIsValid = arg;
    }

    public boolean getValueIsValid() {
        return this._valueIsValid;
    }

    public void setValueIsUnknown(final boolean arg) {
        this._valueIsUnknown = arg;
    }

    public boolean getValueIsUnknown() {
        return this._valueIsUnknown;
    }

    /**
     * Stored as given, including the -1 marker that the adapter checks for.
     */
    public void setValue(final double value) {
        this._value = value;
    }

    public double getValue() {
        return this._value;
    }

    public void setType(final HeatingItemType type) {
        this._type = type;
    }

    public HeatingItemType getType() {
        return this._type;
    }

    public void setFilterMode(final HeatingListControlView.FilterMode mode) {
        this._filterMode = mode;
    }

    public HeatingListControlView.FilterMode getFilterMode() {
        return this._filterMode;
    }

    public List<String> getDefaults() {
        // Returns the stored list itself, so adding to it changes this item's defaults.
        return this._defaults;
    }

    public void setDefaults(final List<String> defaults) {
        this._defaults = defaults;
    }

    public boolean getAbsence() {
        return this._absence;
    }

    public void setAbsence(final boolean value) {
        this._absence = value;
    }

    public boolean getIssueOpen() {
        return this._issueOpen;
    }

    public void setIssueOpen(final boolean value) {
        this._issueOpen = value;
    }

    public boolean getAntiFrost() {
        return this._antiFrost;
    }

    public void setAntiFrost(final boolean value) {
        this._antiFrost = value;
    }

    public long getErrors() {
        return this._errors;
    }

    public void setErrors(final long value) {
        this._errors = value;
    }

    /**
     * Sets the flag to true only; there is no setter taking false.
     */
    public void setIsGroup() {
        this._isGroup = true;
    }

    public boolean isGroup() {
        return this._isGroup;
    }

    public void setPosition(final long value) {
        this._position = value;
    }

    public long getPosition() {
        return this._position;
    }

    public void setModeFlags(final int value) {
        this._modeFlags = value;
    }

    public int getModeFlags() {
        return this._modeFlags;
    }

    public void setThermicLevelState(final AppHvacEndpointUtils.HvacThermicLevelState value){
        this._hvacThermicLevelState = value;
    }

    public AppHvacEndpointUtils.HvacThermicLevelState getThermicLevelState() {
        // A null state becomes NOT_USED, so callers can call equals or ordinal on the result
        // without a null check.
        if (this._hvacThermicLevelState == null) {
            return AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED;
        }
        return _hvacThermicLevelState;
    }

    public IControllable getIControllable() {
        return this._iControllable;
    }

    public void setIControllable(final IControllable value) {
        this._iControllable = value;
    }

    public List<IControllable> getIControllableList() {
        return this._iControllableList;
    }

    /**
     * Replaces the list object; a null here is returned as null by the getter.
     */
    public void setIControllableList(final List<IControllable> value) {
        this._iControllableList = value;
    }

    public void setNeedRefresh(final boolean value) {
        this.needRefresh = value;
    }

    /**
     * Reads the flag written by setNeedRefresh; nothing in this class sets it on its own.
     */
    public boolean needRefresh() {
        return this.needRefresh;
    }
}
