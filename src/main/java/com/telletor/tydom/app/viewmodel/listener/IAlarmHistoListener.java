/*
 * Receives alarm history entries one item at a time, along with a completion signal and an error
 * message.
 */
package com.telletor.tydom.app.viewmodel.listener;

import com.telletor.tydom.app.viewmodel.data.AlarmHistoItem;

public interface IAlarmHistoListener {

    public void onDefaultReceived(AlarmHistoItem histoItem);

    public void onFinished();

    public void onError(String errorMessage);

}
