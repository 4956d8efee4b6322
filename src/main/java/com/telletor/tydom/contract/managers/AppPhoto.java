/*
 * Mutable holder for one photo entry: display name, file name, alpha and scale values, list
 * position, two flags and the commands placed on it. The constructor fills every field and starts
 * with an empty command list. Getters and setters read and overwrite single fields with no checks.
 * compareTo orders photos by position, so a list of them sorts in ascending position order.
 */
package com.telletor.tydom.contract.managers;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public class AppPhoto implements Comparable {

    String _name;
    String _fileName;
    double _alpha;
    double _scale;

    long _id;
    long _position;
    boolean _isSample;
    boolean _isNameText;
    /**
     * Starts empty in the constructor, so getCommandsList returns a non-null list unless
     * setCommandList is given null.
     */
    ArrayList<ItemPhotoCommand> _commandsList;

    public AppPhoto(long id, String name, String fileName, double alpha, double scale, long position, boolean isSample, boolean isNameText) {
        _commandsList = new ArrayList<>();

        _id = id;
        _name = name;
        _fileName = fileName;
        _alpha = alpha;
        _scale = scale;
        _position = position;
        _isSample = isSample;
        _isNameText = isNameText;
    }

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getFileName() {
        return _fileName;
    }

    public void setFileName(String fileName) {
        _fileName = fileName;
    }

    public double getAlpha() {
        return _alpha;
    }

    public void setAlpha(double alpha) {
        _alpha = alpha;
    }

    public double getScale() {
        return _scale;
    }

    public void setScale(double scale) {
        _scale = scale;
    }

    public long getPosition() {
        return _position;
    }

    public void setPosition(int position) {
        _position = position;
    }

    public boolean isSample() {
        return _isSample;
    }

    public void setIsSample(boolean isSample) {
        this._isSample = isSample;
    }

    public boolean isNameText() {
        return _isNameText;
    }

    public void setIsNameText(boolean isNameText) {
        this._isNameText = isNameText;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up here.
     */
    public void setCommandList(ArrayList<ItemPhotoCommand> commands) {
        _commandsList = commands;
    }

    public ArrayList<ItemPhotoCommand> getCommandsList() {
        return _commandsList;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        long result = this.getPosition() - ((AppPhoto)o).getPosition();
        if(result > 0)
            return 1;
        else if(result == 0)
            return 0;
        return -1;
    }
}
