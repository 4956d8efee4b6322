package com.telletor.tydom.app.viewmodel.listener;

import java.util.List;

/**
 * A single state and value apply to every request id in the list.
 */
public interface IMultipleRequestListener {

    public void onRequestChange(List<Long> requestIds, int state, String value);
}
