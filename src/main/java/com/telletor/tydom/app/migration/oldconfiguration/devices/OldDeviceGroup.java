/*
 * Models a group of old-configuration devices for migration. The constructor reads the group kind
 * from the part after ':' in the uri's first '/' segment and passes a matching usage to setUsage.
 * It leaves usage empty when the kind is unknown or the uri cannot be split that way. addItem
 * records each member with its position, and getDevices returns the members in the order they were
 * added. The light, shutter and thermic group subclasses override state and value mapping, while
 * this class reports an empty type and is always valid.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

import java.util.ArrayList;
import java.util.List;

public class OldDeviceGroup extends OldDevice
{
    /**
     * False by default and changed only through setAllGroup; the thermic group subclass reads it
     * through isAllGroup to decide validity.
     */
    private boolean _isAllGroup = false;


    /**
     * Pairs a member device with the position it was given in the group.
     */
    private class ItemGroup
    {
        private OldDevice _Old_device;
        private int _position;

        private ItemGroup(OldDevice device, int position)
        {
            _Old_device = device;
            _position = position;
        }

        public OldDevice get_device()
        {
            return _Old_device;
        }

        public int get_position()
        {
            return _position;
        }
    }

    private List<ItemGroup> _itemsList;
    /**
     * Holds the same devices as _itemsList in the same order, so getDevices returns members
     * without unwrapping ItemGroup.
     */
    private List<OldDevice> _devicesList;

    public OldDeviceGroup(int id, String uri)
    {
        super(id, uri);

        _itemsList = new ArrayList<>();
        _devicesList = new ArrayList<>();

        String usage = "";
        // uri must not be null: this split runs before the try, so a null uri throws
        // NullPointerException.
        String[] uriSplit = uri.split("/");
        try
        {
            // For a first segment "a:GroupShutter", splitting on ':' gives "GroupShutter" at index
            // 1, so usage becomes "shutter"; a segment with no ':' throws
            // ArrayIndexOutOfBoundsException, which is caught below.
            String deviceType = uriSplit[0].split(":")[1];
            switch (deviceType)
            {
                case "GroupLight":
                    usage = "light";
                    break;
                case "GroupShutter":
                    usage = "shutter";
                    break;
                // Four thermic group kinds share the single usage "thermic".
                case "GroupThermicLevel":
                case "GroupThermic":
                case "GroupThermicSetpoint":
                case "GroupThermicSwitch":
                    usage = "thermic";
                    break;
                case "GroupAutomaticControl":
                    usage = "automaticcontrol";
                    break;
                case "GroupGarageDoor":
                    usage = "garagedoor";
                    break;
                case "GroupGate":
                    usage = "gate";
                    break;
            }
        }
        catch (Exception e)
        {
            // Malformed uri: usage stays empty
        }
        setUsage(usage);
    }

    /**
     * Duplicates are not checked, so adding one device twice lists it twice.
     */
    public void addItem(OldDevice device, int position)
    {
        _itemsList.add(new ItemGroup(device, position));
        _devicesList.add(device);
    }

    /**
     * Returns the internal list itself, so changes made by the caller change the group.
     */
    public List<OldDevice> getDevices()
    {
        return _devicesList;
    }

    public boolean isAllGroup()
    {
        return _isAllGroup;
    }

    public void setAllGroup(boolean allGroup)
    {
        _isAllGroup = allGroup;
    }

    public String getType()
    {
        return "";
    }

    public boolean isValid()
    {
        return true;
    }
}
