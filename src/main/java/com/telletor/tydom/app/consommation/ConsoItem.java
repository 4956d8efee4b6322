/*
 * Holds one entry of the consumption device list: identifiers, a normal or group type, header and
 * detail text, an image reference, a favourite flag, a list of default strings, an error count and
 * a pod position. The identifiers and header text are set only by the constructor. The other
 * fields have setters, so callers can update an item in place after building it.
 */
package com.telletor.tydom.app.consommation;

import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils;

import java.util.ArrayList;
import java.util.List;

public class ConsoItem
{
    private String _headerText;
    private String _detailText;
    private String _image;
    private long _id;
    private long _uid;
    private consoItemType _type;
    private boolean _isFavor;
    /**
     * Starts as an empty list, so getDefaults returns a non-null list until setDefaults is called.
     */
    private List<String> _defaults = new ArrayList<>();
    /**
     * Stays 0, and _position stays null, until their setters run, because the constructor does not
     * take them.
     */
    private long _errors;
    private AppDetectEndpointUtils.PodPosition _position;

    public enum consoItemType
    {
        normal, // 0
        group   // 1
    }

    public ConsoItem(long id, long uid, consoItemType type, String headerText, String detailText, String image, boolean isFavor)
    {
        _id = id;
        _uid = uid;
        _type = type;
        _headerText = headerText;
        _detailText = detailText;
        _image = image;
        _isFavor = isFavor;
    }

    public String getHeaderText()
    {
        return _headerText;
    }

    public String getDetailText()
    {
        return _detailText;
    }

    public void setDetailText(String detailText)
    {
        _detailText = detailText;
    }

    public String getImage()
    {
        return _image;
    }

    public void setImage(String image)
    {
        _image = image;
    }

    public long getId()
    {
        return _id;
    }

    public long getUid()
    {
        return _uid;
    }

    public boolean getIsFavor()
    {
        return _isFavor;
    }

    public void setIsFavor(boolean isFavor)
    {
        _isFavor = isFavor;
    }

    public void setType(consoItemType t)
    {
        _type = t;
    }

    public consoItemType getType()
    {
        return _type;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this item.
     */
    public List<String> getDefaults()
    {
        return _defaults;
    }

    /**
     * Keeps the given reference; passing null makes later getDefaults calls return null.
     */
    public void setDefaults(List<String> defaults)
    {
        _defaults = defaults;
    }

    public long getErrors()
    {
        return _errors;
    }

    public void setErrors(long errors)
    {
        _errors = errors;
    }

    public AppDetectEndpointUtils.PodPosition getPosition()
    {
        return _position;
    }

    public void setPosition(AppDetectEndpointUtils.PodPosition position)
    {
        _position = position;
    }
}
