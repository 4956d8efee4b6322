package com.telletor.tydom.app.settings;

import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.group.EndpointType;
import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.ArrayList;

/**
 * Define a Ui item
 * Use for settings menu
 */
public class SettingItem {

    /**
     * Defines item without an image
     */
    public final static int TYPE_SECTION_WITH_NO_IMAGE = 0;
    /**
     * Defines item with an image
     */
    public final static int TYPE_SECTION_WITH_IMAGE = 1;
    /**
     * Defines item with an image to the left and an arrow line to its right and an other line below
     */
    public final static int TYPE_ITEM_WITH_IMAGE = 2;
    /**
     * Defines item with no image and an arrow
     */
    public final static int TYPE_ITEM_WITH_NO_IMAGE = 3;
    /**
     * Defines item with the image at the top right corner
     */
    public final static int TYPE_ITEM_WITH_IMAGE_SWITCH = 4;
    /**
     * Generic row layouts use values 0 to 22, endpoint-specific rows use 101 to 114, and TYPE_NONE
     * is -1. Each value must stay unique, because the type alone decides which kind of row an item
     * is.
     */
    public final static int TYPE_ITEM_WITH_IMAGE_CHECK = 5;
    public final static int TYPE_ITEM_WITH_IMAGE_NO_ARROW = 6;
    public final static int TYPE_ITEM_WITH_IMAGE_BURGER = 7;
    public final static int TYPE_ITEM_WITH_NO_IMAGE_BURGER = 8;
    public final static int TYPE_SUBITEM_WITH_NO_IMAGE = 9;
    public final static int TYPE_SUBITEM_WITH_NO_IMAGE_WITH_ARROW = 10;
    public final static int TYPE_SUBITEM_WITH_IMAGE = 11;
    public final static int TYPE_SUBITEM_WITH_IMAGE_NO_ARROW = 12;
    public final static int TYPE_SUBITEM_WITH_IMAGE_WITH_ARROW = 13;
    public final static int TYPE_SUBITEM_WITH_IMAGE_SWITCH = 14;
    public final static int TYPE_SUBITEM_WITHOUT_IMAGE_SWITCH = 15;
    /**
     * Defines item with picto duration moment
     */
    public final static int TYPE_ITEM_SCENARIO_MOMENT = 16;
    /**
     * Defines item with picto duration moment
     */
    public final static int TYPE_ITEM_GROUP_MOMENT = 17;

    public final static int TYPE_ITEM_IMPULSIONEL = 18;
    public final static int TYPE_ITEM_WITH_IMAGE_GROUP = 19;
    public final static int TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW = 20;
    public final static int TYPE_ITEM_WITH_NO_IMAGE_SWITCH = 21;
    public final static int TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW_LONG_CLICK = 22;
    /**
     * Defines hvac endpoint with image and setpoint information
     */
    public final static int TYPE_ITEM_HVAC_SETPOINT_WITH_IMAGE = 101;
    /**
     * Defines hvac endpoint with image
     */
    public final static int TYPE_ITEM_HVAC_THERMICLEVEL_WITH_IMAGE = 102;
    /**
     * Defines shutter endpoint with image
     */
    public final static int TYPE_ITEM_SHUTTER_WITH_IMAGE = 103;
    /**
     * Defines light endpoint with image and setpoint information
     */
    public final static int TYPE_ITEM_LIGHT_SETPOINT_WITH_IMAGE = 104;
    /**
     * Defines light endpoint with image
     */
    public final static int TYPE_ITEM_LIGHT_TOGGLE_WITH_IMAGE = 105;
    /**
     * Defines garage door endpoint with image and setpoint information
     */
    public final static int TYPE_ITEM_GARAGE_DOOR_SETPOINT_WITH_IMAGE = 106;
    /**
     * Defines garage door endpoint with image
     */
    public final static int TYPE_ITEM_GARAGE_DOOR_TOGGLE_WITH_IMAGE = 107;
    /**
     * Defines gate endpoint with image and setpoint information
     */
    public final static int TYPE_ITEM_GATE_SETPOINT_WITH_IMAGE = 108;
    /**
     * Defines gate endpoint with image
     */
    public final static int TYPE_ITEM_GATE_TOGGLE_WITH_IMAGE = 109;
    /**
     * Defines other type of endpoint with image and setpoint information
     */
    public final static int TYPE_ITEM_OTHERS_SETPOINT_WITH_IMAGE = 110;
    /**
     * Defines other type of endpoint with image
     */
    public final static int TYPE_ITEM_OTHERS_TOGGLE_WITH_IMAGE = 111;
    public final static int TYPE_SUBITEM_WITH_NO_IMAGE_BURGER = 112;
    public final static int TYPE_ITEM_WITH_NO_IMAGE_CHECK = 113;
    public final static int TYPE_SUBITEM_WITH_NO_IMAGE_CHECK = 114;
    /**
     * -1 lies outside both ranges, so it cannot be mistaken for a real layout.
     */
    public final static int TYPE_NONE = -1;

    //Item type
    private int _type;
    //item text
    private String _text;
    //drawables
    public String _drawables;
    //associated id
    private long _id;
    //Site Id
    private long _siteId;
    //Category (group or endpoint)
    private int _category;
    //value
    private String _dataText;
    //extra data
    private Object _extraData;
    //is draggable
    private boolean _isDraggable;
    //for toggle
    private boolean _isChecked;
    // is enable
    private boolean _isEnable = true;
    /**
     * These public flags can also be written directly. setSubItems and addSubItem only ever set
     * _isExpandable to true and never clear it.
     */
    public boolean _isExpandable;
    public boolean _isExpanded;
    // use for moment of duration
    public String _sUsage;
    // use for moment of duration for last triggeringusage
    public String _sLastUsage;
    // subItems if item is expandable
    private ArrayList<SettingItem> _subItems = new ArrayList<>();
    //repetitive product usage
    public Usage _usage;
    //One shot product usage
    private AppUsage _appEndPointUsage;
    //Endpoint type
    private EndpointType _endpointType;

    /**
     * Constructors that take no category leave _category at 0, so such items report
     * CATEGORY_ENDPOINT.
     */
    public final static int CATEGORY_ENDPOINT = 0;
    public final static int CATEGORY_GROUP = 1;
    public final static int CATEGORY_SCENARIO = 2;


    /**
     * Every field keeps its Java default here, except that _isEnable is true and _subItems is
     * empty. The type is therefore 0, the same as TYPE_SECTION_WITH_NO_IMAGE.
     */
    public SettingItem() {

    }

    public SettingItem(long id, String text, int type) {
        _text = text;
        _type = type;
        _id = id;
        _isExpandable = false;
        _isExpanded = false;
        _isDraggable = false;
    }

    public SettingItem(long id, String text, int type, String drawable) {
        _text = text;
        _type = type;
        _id = id;
        _isExpandable = false;
        _isExpanded = false;
        _isDraggable = false;
        _drawables = drawable;
    }

    public SettingItem(long id, String text, int type, String drawable, int category) {
        _text = text;
        _type = type;
        _id = id;
        _isExpandable = false;
        _isExpanded = false;
        _isDraggable = false;
        _drawables = drawable;
        _category = category;
    }

    /**
     * Instantiates a new setting item but with repetitive usage element
     */
    public SettingItem(String text, int type, Usage usage, EndpointType endpointType) {
        _text = text;
        _type = type;
        _isExpandable = false;
        _isExpanded = false;
        _isDraggable = false;
        _usage = usage;
        _endpointType = endpointType;
    }

    /**
     * Instantiates a new setting item but with one shot usage element
     */
    public SettingItem(String text, int type, AppUsage appusage, EndpointType endpointType) {
        _text = text;
        _type = type;
        _isExpandable = false;
        _isExpanded = false;
        _isDraggable = false;
        _appEndPointUsage = appusage;
        _endpointType = endpointType;
    }

    /**
     * Sets item text
     *
     * @param mText the text to show
     */
    public void setText(String mText) {
        this._text = mText;
    }

    /**
     * Gets text of the item to show
     *
     * @return the text
     */
    public String getText() {
        return _text;
    }


    /**
     * Gets value of the endpoint
     */
    public String getDataText() {
        return _dataText;
    }

    /**
     * Sets value of the endpoint
     */
    public void setDataText(String mDataText) {
        this._dataText = mDataText;
    }

    /**
     * Gets type of the item to show (SECTION, NORMAL ITEM,...)
     *
     * @return the type
     */
    public int getType() {
        return _type;
    }

    /**
     * Sets type of the item to show (SECTION, NORMAL ITEM,...)
     */
    public void setType(int type) {
        this._type = type;
    }


    /**
     * Gets category of the item to show (endpoint, group or scenario)
     */
    public int getCategory() {
        return this._category;
    }

    /**
     * Gets id associated to the current item
     *
     * @return the long id
     */

    public long getId() {
        return _id;
    }


    /**
     * Sets endpoint usage
     *
     * @param usage the usage
     */
    public void setUsage(Usage usage) {
        this._usage = usage;
    }


    /**
     * Gets endpoint usage if present
     *
     * @return the usage
     */

    public Usage getUsage() {
        return _usage;
    }

    /**
     * Sets one shot endpoint usage
     *
     * @param appendpointusage the appusage
     */
    public void setAppEndpointUsage(AppUsage appendpointusage) {
        this._appEndPointUsage = appendpointusage;
    }


    /**
     * Gets one shot endpoint usage if present
     *
     * @return the appusage
     */

    public AppUsage getAppEndpointUsage() {
        return _appEndPointUsage;
    }

    /**
     * Sets endpoint type
     *
     * @param etype the endpoint type
     */
    public void setEndpointType(EndpointType etype) {
        this._endpointType = etype;
    }


    /**
     * Gets endpoint type
     *
     * @return the endpoint type
     */

    public EndpointType getEndpointType() {
        return _endpointType;
    }

    /**
     * These usage strings are stored as given and are never derived from _usage or
     * _appEndPointUsage.
     */
    public void setStringUsage(String sUsage) {
        _sUsage = sUsage;
    }

    public String getsUsage() {
        return _sUsage;
    }

    public void setStringLastUsage(String sLastUsage) {
        _sLastUsage = sLastUsage;
    }

    public String getsLastUsage() {
        return _sLastUsage;
    }

    /**
     * Gets the name of the drawable associated to the item
     *
     * @return the name of the drawable associated to the item
     */

    public String getDrawable() {
        // The same value is also reachable through the public _drawables field.
        return _drawables;
    }

    public Object getExtraData() {
        return _extraData;
    }

    public void setExtraData(Object _extraData) {
        this._extraData = _extraData;
    }

    public long getSiteId() {
        return this._siteId;
    }

    /**
     * Nothing sets the site id except this method, so it reads 0 until it is called.
     */
    public void setSiteID(long siteId) {
        this._siteId = siteId;
    }

    public boolean isDraggable() {
        return _isDraggable;
    }

    public void setDraggable(boolean draggable) {
        this._isDraggable = draggable;
    }

    public boolean isChecked() {
        return _isChecked;
    }

    public void setChecked(boolean itemChecked) {
        this._isChecked = itemChecked;
    }

    public boolean isEnable() {
        return _isEnable;
    }

    public void setEnable(boolean b) {
        this._isEnable = b;
    }

    /**
     * The list is stored as given, so later changes by the caller show up in this item. It must
     * not be null. An empty list does not make an already expandable item non-expandable.
     */
    public void setSubItems(ArrayList<SettingItem> list) {

        this._subItems = list;

        if (!list.isEmpty()) {
            _isExpandable = true;
        }

    }

    /**
     * This returns the live list, so changes made to it change this item's sub-items.
     */
    public ArrayList<SettingItem> getSubItemsList() {
        return _subItems;
    }

    public void addSubItem(SettingItem item) {
        // The flag is set even when the same item is added twice. Duplicates are kept.
        _isExpandable = true;
        this._subItems.add(item);
    }
}
