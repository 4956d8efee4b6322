/*
 * Text datum whose allowed values can be listed in _enumValues. The list starts empty and _value
 * is null until assigned.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.parser.TydomDeviceMeta;

import java.util.ArrayList;
import java.util.List;

public class StringData extends Data {

    public String _value;

    public List<String> _enumValues = new ArrayList<>();

    StringData(String name, TydomDeviceMeta.Metadata.Permission permission) {
        super(name, permission, TydomDeviceMeta.IUnitInfo.Type.string);
    }
}
