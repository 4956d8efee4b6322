/*
 * Lists a site's scenarios, reorders them and runs one, reporting success to a listener. The
 * constructor binds the scenario manager, the request manager and a single-request observer to the
 * site selected at that moment. executeScenario sends the run request and subscribes this object;
 * onRequestChange then passes the scenario id to the listener once the matching request succeeds.
 * Only one request is observed at a time, because each run first unsubscribes the previous one.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;

import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppScenario;
import com.telletor.tydom.contract.managers.IScenarioManager;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.ScenarioManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScenariosListViewModel implements IRequestListener {
    private Logger log = LoggerFactory.getLogger(ScenariosListViewModel.class);
    private Site site;
    private RequestManager requestManager;
    private SingleRequestObservable _requestObservable;
    private IScenarioManager manager;
    private ScenarioSendedListener _listener;

    private long scenarioId;
    private long scenarioRequestId;

    public ScenariosListViewModel(Context context) {
        SiteManager siteManager = new SiteManager(context.getContentResolver());
        site = siteManager.getSelectedSite().site();
        requestManager = new RequestManager(context.getContentResolver());
        _requestObservable = new SingleRequestObservable(context.getContentResolver());
        manager = new ScenarioManager(context.getContentResolver(), site);
    }

    /**
     * Sorts by AppScenario's natural ordering; the raw cast lets Collections.sort accept the list.
     */
    public List<AppScenario> getScenarioList(Context context) {
        List<AppScenario> list = manager.getScenarios();
        Collections.sort((List)list);
        return list;
    }

    public void setListener(ScenarioSendedListener listener) {
        _listener = listener;
    }

    /**
     * Gives the scenario at i position j and the one at j position i. The ids are read from list,
     * which this method does not reorder, so i=0 and j=2 swap the stored positions of the first
     * and third items.
     */
    public void swapScenarios(List<SettingItem> list, int i, int j) {
        AppScenario scenarioI = manager.getScenario(list.get(i).getId());
        manager.setScenarioPosition(scenarioI, j);

        AppScenario scenarioJ = manager.getScenario(list.get(j).getId());
        manager.setScenarioPosition(scenarioJ, i);
    }

    public Site getSite(){
        return this.site;
    }

    /**
     * Unsubscribing first stops an earlier run from notifying. scenarioRequestId is stored before
     * subscribing, so onRequestChange can match it.
     */
    public long executeScenario(long id){
        _requestObservable.unsubscribe();
        this.scenarioId = id;
        this.scenarioRequestId = requestManager.executeScenarioRequest(site, id);
        this._requestObservable.subscribe(site, scenarioRequestId, this);
        return scenarioRequestId;
    }

    /**
     * Clears the listener too, so any later notification finds no listener to call.
     */
    public void unsubscribe() {
        _listener = null;
        this._requestObservable.unsubscribe();
    }

    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {
        // The id check discards notifications from an earlier request. Only state 2 reaches the
        // listener.
        if(state == TydomContract.TydomRequestContract.STATE_OK && scenarioRequestId == requestId){
            if(_listener != null){
                _listener.onScenarioSended(this.scenarioId);
            }
        }
    }

    public interface ScenarioSendedListener {
        void onScenarioSended(long id);
    }
}
