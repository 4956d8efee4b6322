package com.telletor.tydom.app.viewmodel.listener;

import java.util.List;

/**
 * A single state and error apply to every request id in the list.
 */
public interface IMultipleRequestListener {

    public void onRequestChange(List<Long> requestIds, int state, String error);
}
