/*
 * Base description of a named datum: its name, access permission and value type, all changeable
 * after creation.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.parser.TydomDeviceMeta;

public class Data {

    private String _name;

    private TydomDeviceMeta.Metadata.Permission _permission;

    private TydomDeviceMeta.IUnitInfo.Type _type;

    /**
     * Package-private. NumericData and StringData call it, each passing its own type.
     */
    Data(String name, TydomDeviceMeta.Metadata.Permission permission, TydomDeviceMeta.IUnitInfo.Type type) {
        _name = name;
        _permission = permission;
        _type = type;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public TydomDeviceMeta.Metadata.Permission getPermission() {
        return _permission;
    }

    public void setPermission(TydomDeviceMeta.Metadata.Permission value) {
        _permission = value;
    }

    public TydomDeviceMeta.IUnitInfo.Type getType() {
        return _type;
    }

    public void setType(TydomDeviceMeta.IUnitInfo.Type value) {
        _type = value;
    }


    /**
     * Overload, not Object.equals: it compares the two arguments by name only, ignoring permission
     * and type. This instance plays no part, and a null name in data1 throws NullPointerException.
     */
    public boolean equals(Data data1, Data data2) {
        return data1._name.equals(data2._name);
    }

    @Override
    public String toString() {
        return "Name: '" + _name + "', Permission: '" + _permission + "', Type: '" + _type + "'";
    }
}
