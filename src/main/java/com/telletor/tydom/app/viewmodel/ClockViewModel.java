/*
 * Wraps a clock string in a one-field JSON object and sends it with `RequestManager.putClock` for
 * the site captured at construction; with no site only an error is logged.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;

import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*Sends the clock value to the selected site*/
public class ClockViewModel  {

    private final Logger log = LoggerFactory.getLogger(ClockViewModel.class);

    /**
     * Captured once in the constructor; null when no site was selected.
     */
    private Site _site;
    private SiteManager _siteManager;
    private RequestManager _requestManager;

    public ClockViewModel(Context context) {
        _siteManager = new SiteManager(context.getContentResolver());
        _requestManager = new RequestManager(context.getContentResolver());

        Site.WithUser siteWithUser = _siteManager.getSelectedSite();
        if (siteWithUser != null)
            _site = siteWithUser.site();
    }

    public void setClock(String clock) {
        if (_site == null) {
            log.error("no site, can't set clock");
            return;
        }
        _requestManager.putClock(_site, getJsonDataForClock(clock));
    }

    /**
     * For example `"X"` becomes `{"clock":"X"}`; with org.json a null value removes the key,
     * giving `{}`.
     */
    private String getJsonDataForClock(String clock) {

        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("clock", clock);
        } catch (JSONException e) {

            // On failure only the stack trace is printed and the object is still serialized and
            // sent.
            e.printStackTrace();
        }
        return dataJson.toString();
    }


}
