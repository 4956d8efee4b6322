/*
 * Holds one entry of the survey list: an id, a header text and a number, plus a state that is set
 * after construction. AlarmSurveyAdapter builds the row title from the header and number and
 * passes the item back on a tap, and the fragment then uses the id to pick the command it sends.
 */
package com.telletor.tydom.app.alarm.survey;

import com.telletor.tydom.endpointmodel.models.AppAlarmTyxalPlusEndpointUtils;

public class AlarmIRVideoItem
{
    private String _headerText;
    /**
     * Not set by the constructor, so it stays null until setAlarmState is called.
     */
    private AppAlarmTyxalPlusEndpointUtils.IRVState _IRVState;
    /**
     * A value of -1 makes the adapter show the header with no numeric suffix.
     */
    private int _number;
    private long _id;


    public AlarmIRVideoItem(long id, String headerText, int number)
    {
        _id = id;
        _headerText = headerText;
        _number = number;
    }

    public void setHeaderText(String headerText)
    {
        _headerText = headerText;
    }

    public String getHeaderText()
    {
        return _headerText;
    }

    public AppAlarmTyxalPlusEndpointUtils.IRVState getIRVState()
    {
        return _IRVState;
    }

    public void setAlarmState(AppAlarmTyxalPlusEndpointUtils.IRVState alarmState)
    {
        _IRVState = alarmState;
    }

    public void setNumber(int number)
    {
        _number = number;
    }

    public int getNumber()
    {
        return _number;
    }

    public long getId(){
        return _id;
    }
}
