/*
 * Mutable holder for one piece of alarm history data, split into request-side Parameters and
 * response-side Values, with no logic beyond getters, setters and toString. Values can carry a
 * list of Defects, a Product and an Event, and an Event in turn holds Zones, a Product and an
 * AccessCode. Each nested toString indents its own lines, so calling toString on the top object
 * prints the whole tree as indented text. The int fields that start at -1 rather than 0 let a
 * reader tell a field that was never set from one set to 0.
 */
package com.telletor.tydom.app.viewmodel.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Both parts start as null until the matching setter runs; no method here creates them.
 */
public class AlarmHistoCData {

    private Parameters _parameters;
    private Values _values;

    public Parameters getParameters() {
        return _parameters;
    }

    public void setParameters(Parameters parameters) {
        this._parameters = parameters;
    }

    public Values getValues() {
        return _values;
    }

    public void setValues(Values values) {
        this._values = values;
    }


    @Override
    public String toString() {
        // String concatenation calls the nested toString methods, and a part that is still null
        // prints as the text "null" instead of throwing.
        return "alarm histo cdata" + "\n  parameters: " + _parameters + "\n  values: " + _values;
    }

    /**
     * The id defaults to 0, and role and custom name stay null until set.
     */
    public static class AccessCode {

        private int _id;
        private String _role;
        private String _nameCustom;

        public int getId() {
            return _id;
        }

        public void setId(int id) {
            this._id = id;
        }

        public String getRole() {
            return _role;
        }

        public void setRole(String role) {
            this._role = role;
        }

        public String getNameCustom() {
            return _nameCustom;
        }

        public void setNameCustom(String nameCustom) {
            this._nameCustom = nameCustom;
        }

        @Override
        public String toString() {
            return "  access code" + "\n    id:" + _id + "\n    role: " + _role + "\n    name custom: " + _nameCustom;
        }
    }

    public static class Product {

        private String _typeShort;
        private String _typeLong;
        /**
         * Starts at -1 rather than 0, so a Product whose id was never set can be told apart from
         * one with id 0; Zone and AccessCode ids have no such default.
         */
        private int _id = -1;
        private String _nameCustom;
        private String _nameStd;
        private int _number;

        public String getTypeShort() {
            return _typeShort;
        }

        public void setTypeShort(String typeShort) {
            this._typeShort = typeShort;
        }

        public String getTypeLong() {
            return _typeLong;
        }

        public void setTypeLong(String typeLong) {
            this._typeLong = typeLong;
        }

        public int getId() {
            return _id;
        }

        public void setId(int id) {
            this._id = id;
        }

        public String getNameCustom() {
            return _nameCustom;
        }

        public void setNameCustom(String nameCustom) {
            this._nameCustom = nameCustom;
        }

        public String getNameStd() {
            return _nameStd;
        }

        public void setNameStd(String nameStd) {
            this._nameStd = nameStd;
        }

        public int getNumber() {
            return _number;
        }

        public void setNumber(int number) {
            this._number = number;
        }

        @Override
        public String toString() {
            return "  product" + "\n    typeShort:" + _typeShort + "\n    typeLong: " + _typeLong + "\n    id: " + _id + "\n    nameCustom: " + _nameCustom + "\n    nameStd: " + _nameStd + "\n    number: " + _number;
        }
    }

    public static class Zone {

        private int _id;
        private String _nameCustom;
        private String _nameStd;
        private int _number;

        public int getId() {
            return _id;
        }

        public void setId(int id) {
            this._id = id;
        }

        public String getNameCustom() {
            return _nameCustom;
        }

        public void setNameCustom(String nameCustom) {
            this._nameCustom = nameCustom;
        }

        public String getNameStd() {
            return _nameStd;
        }

        public void setNameStd(String nameStd) {
            this._nameStd = nameStd;
        }

        public int getNumber() {
            return _number;
        }

        public void setNumber(int number) {
            this._number = number;
        }

        @Override
        public String toString() {
            return "  zone" + "\n  id:" + _id + "\n    nameCustom:" + _nameCustom + "\n    nameStd:" + _nameStd + "\n    number:" + _number;
        }
    }

    public static class Defect {

        private String _name;

        public String getName() {
            return _name;
        }

        public void setName(String name) {
            this._name = name;
        }

        @Override
        public String toString() {
            // Returns the name alone, which may be null; StringBuilder.append then writes it as
            // the text "null".
            return _name;
        }
    }

    public static class Event {

        private String _name;
        private Calendar _date;
        /**
         * Starts as an empty list so toString can loop without a null check; the getter returns
         * this same list, so callers can add zones to it directly.
         */
        private List<Zone> _zonesList = new ArrayList<>();
        private Product _product;
        private AccessCode _accessCode;

        public String getName() {
            return _name;
        }

        public void setName(String name) {
            this._name = name;
        }

        public Calendar getDate() {
            return _date;
        }

        public void setDate(Calendar date) {
            this._date = date;
        }

        public List<Zone> getZonesList() {
            return _zonesList;
        }

        /**
         * Stores the given list without copying it; passing null makes toString throw a
         * NullPointerException when it loops over the zones.
         */
        public void setZonesList(List<Zone> zones) {
            this._zonesList = zones;
        }

        public Product getProduct() {
            return _product;
        }

        public void setProduct(Product product) {
            this._product = product;
        }

        public AccessCode getAccessCode() {
            return _accessCode;
        }

        public void setAccessCode(AccessCode accessCode) {
            this._accessCode = accessCode;
        }

        @Override
        public String toString() {
            StringBuilder zonesStr = new StringBuilder();
            // Each zone starts on a new line and brings its own indentation, so two zones give
            // "zones:" followed by two indented blocks.
            for (Zone z : _zonesList) {
                zonesStr.append("\n").append(z.toString());
            }

            // The date prints through Calendar.toString, which dumps the calendar's internal
            // fields rather than a formatted date, and the access code is not part of this text.
            return "event" + "\n  name:" + _name + "\n  date:" + _date + "\n  zones:" + zonesStr.toString() + "\n  product:" + _product;
        }
    }

    public static class Values {

        private int _step;
        private int _nbElemTot;
        private int _index;
        /**
         * Same pattern as the event zones: an empty list by default, the live list returned by the
         * getter, and a null from the setter breaking toString.
         */
        private List<Defect> _defectsList = new ArrayList<>();
        private Product _product;
        private Event _event;

        public int getStep() {
            return _step;
        }

        public void setStep(int step) {
            this._step = step;
        }

        public int getNbElemTot() {
            return _nbElemTot;
        }

        public void setNbElemTot(int nbElemTot) {
            this._nbElemTot = nbElemTot;
        }

        public int getIndex() {
            return _index;
        }

        public void setIndex(int index) {
            this._index = index;
        }

        public Product getProduct() {
            return _product;
        }

        public void setProduct(Product product) {
            this._product = product;
        }

        public List<Defect> getDefects() {
            return _defectsList;
        }

        public void setDefects(List<Defect> defects) {
            this._defectsList = defects;
        }

        public Event getEvent() {
            return _event;
        }

        public void setEvent(Event event) {
            this._event = event;
        }

        @Override
        public String toString() {
            // Defects are joined with four spaces and no line breaks, so defects "A" and "B"
            // produce "  defects:    A    B" on one line, placed straight after the event text.
            StringBuilder defectsStr = new StringBuilder("  defects:");
            for (Defect d : _defectsList) {
                defectsStr.append("    ").append(d.toString());
            }

            return "values" + "\n  step:" + _step + "\n  nbElemTot:" + _nbElemTot + "\n  index:" + _index + "\n  product:" + _product + "\n  event:" + _event + defectsStr.toString();
        }
    }

    public static class Parameters {

        private String _type;
        /**
         * Both counters default to -1 so an unset element count or start index differs from an
         * explicit 0.
         */
        private int _nbElem = -1;
        private int _indexStart = -1;

        public String getType() {
            return _type;
        }

        public void setType(String type) {
            this._type = type;
        }

        public int getNbElem() {
            return _nbElem;
        }

        public void setNbElem(int nbElem) {
            this._nbElem = nbElem;
        }

        public int getIndexStart() {
            return _indexStart;
        }

        public void setIndexStart(int indexStart) {
            this._indexStart = indexStart;
        }

        @Override
        public String toString() {
            return "parameters" + "\n  type:" + _type + "\n  nbElem=" + _nbElem + "\n  indexStart=" + _indexStart;
        }
    }
}
