/*
 * Watches the endpoint, group, scenario and moment tables of one site and marks the site_json
 * entry in the site files-version table as modified when a later snapshot of any table differs
 * from the one kept before it. Each table observer reports back through onSubscription with an id
 * and a list. The first list for a table only becomes its baseline; each later list is matched
 * against the baseline by key and then by a few content fields, and always replaces it. initialize
 * must receive the site before start, because start and setModifiedFile both read its address and
 * user. stop drops every baseline, so the next start begins from fresh snapshots.
 */
package com.telletor.tydom.core.service.synchro.observer.internal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Group;
import com.telletor.tydom.contract.model.Moment;
import com.telletor.tydom.contract.model.Scenario;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.synchro.EnumFiles;
import com.telletor.tydom.core.service.synchro.resolver.EndpointTableObserver;
import com.telletor.tydom.core.service.synchro.resolver.GroupTableObserver;
import com.telletor.tydom.core.service.synchro.resolver.IResolverCallback;
import com.telletor.tydom.core.service.synchro.resolver.MomentTableObserver;
import com.telletor.tydom.core.service.synchro.resolver.ScenarioTableObserver;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as the callback of all four table observers, so every snapshot they deliver comes
 * back through onSubscription.
 */
public class InternalFileSiteObserver implements IResolverCallback {
    private final Logger _log = LoggerFactory.getLogger(InternalFileSiteObserver.class);

    /**
     * Its name() is the value written to the name column when the site file is flagged as
     * modified.
     */
    private final static EnumFiles enumFile = EnumFiles.site_json;
    private Site _site;
    /**
     * Last endpoint snapshot. While it is null, the next endpoint callback only stores a baseline
     * and flags nothing. The other three lists follow the same rule.
     */
    private List<Endpoint> _endpointList;
    private List<Group> _groupList;
    private List<Scenario> _scenarioList;
    private List<Moment> _momentList;

    private ContentResolver _contentResolver;

    private EndpointTableObserver _endpointObserver;
    private GroupTableObserver _groupObserver;
    private ScenarioTableObserver _scenarioObserver;
    private MomentTableObserver _momentObserver;

    /**
     * Only builds the observers and hands each of them this object as callback; nothing is watched
     * until start is called.
     */
    public InternalFileSiteObserver(Context context) {
        _contentResolver = context.getContentResolver();
        _endpointObserver = new EndpointTableObserver(context, this);
        _groupObserver = new GroupTableObserver(context, this);
        _scenarioObserver = new ScenarioTableObserver(context, this);
        _momentObserver = new MomentTableObserver(context, this);
    }

    public void initialize(Site site) {
        _site = site;
    }

    /**
     * Starts all four table observers with the site's address and user. Without a prior initialize
     * nothing is started and only an error is logged.
     */
    public void start() {
        if(_site != null) {
            _endpointObserver.start(_site.address(), _site.user());
            _groupObserver.start(_site.address(), _site.user());
            _scenarioObserver.start(_site.address(), _site.user());
            _momentObserver.start(_site.address(), _site.user());
        }
        else
            _log.error("need to be initialise first");
    }

    /**
     * Clearing the baselines here means that after a restart the first snapshot of each table is
     * stored, not compared with state from before the stop. _site is kept.
     */
    public void stop() {
        _endpointObserver.stop();
        _endpointList = null;
        _groupObserver.stop();
        _groupList = null;
        _scenarioObserver.stop();
        _scenarioList = null;
        _momentObserver.stop();
        _momentList = null;
    }

    @Override
    public void onSubscription(int id, Object data) {
        switch (id) {
            case 1:
                @SuppressWarnings("unchecked")
                List<Group> groupList = (List<Group>)data;
                if(_groupList != null) {
                    if (!compareGroupsList(groupList, _groupList)) {
                        _log.debug("Detect modifications in group_ db that needs to be synchronized");
                        setModifiedFile();
                    }
                }
                // Copied so that later changes to the caller's list cannot alter the baseline. The
                // baseline is replaced whether or not a change was flagged, so each snapshot is
                // compared only with the one just before it.
                _groupList = new ArrayList<> (groupList);
                break;

            case 2:
                @SuppressWarnings("unchecked")
                List<Endpoint> endpointList = (List<Endpoint>)data;
                if(_endpointList != null) {
                    if (!compareEndpointsList(endpointList, _endpointList)) {
                        _log.debug("Detect modifications in endpoint db that needs to be synchronized");
                        setModifiedFile();
                    }
                }
                _endpointList = new ArrayList<> (endpointList);
                break;

            case 3:
                @SuppressWarnings("unchecked")
                List<Scenario> scenarioList = (List<Scenario>)data;
                if(_scenarioList != null) {
                    if (!compareScenariosList(scenarioList, _scenarioList)) {
                        _log.debug("Detect modifications in scenario db that needs to be synchronized");
                        setModifiedFile();
                    }
                }
                _scenarioList = new ArrayList<> (scenarioList);
                break;

            case 4:
                @SuppressWarnings("unchecked")
                List<Moment> momentList = (List<Moment>)data;
                if(_momentList != null) {
                    if (!compareMomentsList(momentList, _momentList)) {
                        _log.debug("Detect modifications in moment db that needs to be synchronized");
                        setModifiedFile();
                    }
                }
                _momentList = new ArrayList<> (momentList);
                break;
        }
    }

    /**
     * Updates the files-version entry for the site's address and user with name site_json and
     * ismodified true. No selection is passed, so the URI alone decides which rows the provider
     * updates. This ismodified flag is the one InternalObserver selects on.
     */
    private void setModifiedFile() {
        ContentValues values = new ContentValues();
        values.put("name", enumFile.name());
        values.put("ismodified", true);
        Uri uri = TydomContract.TydomSiteContract.getUriWithAddressAndFilesVersion(_site.address(), _site.user());
        _contentResolver.update(uri, values, null, null);
    }

    /**
     * Returns true only if both lists have the same size and every new endpoint finds a
     * still-unmatched baseline endpoint with the same key and the same content. It stops at the
     * first difference, which is logged. Example: baseline [A, B], new [B with a new name, A];
     * sizes are equal, B is found by key, the names differ, so the result is false.
     */
    private boolean compareEndpointsList(List<Endpoint> endpointList, List<Endpoint> refEndpointList) {
        // A size change is reported as an addition or a removal without looking at any entry.
        if (endpointList.size() != refEndpointList.size()) {
            if (endpointList.size() > refEndpointList.size())
                _log.debug("modification in db: endpoint added");
            else
                _log.debug("modification in db: endpoint removed");
            return false;
        }

        // Works on a copy so that matched entries can be removed without touching the stored
        // baseline. Removing each match lets a baseline entry pair with only one new entry.
        // Example: new [A, A] against baseline [A, B]; the second A finds no match and the result
        // is false.
        List<Endpoint> listCopy = new ArrayList<Endpoint>(refEndpointList);

        for(Endpoint endpoint: endpointList) {
            Endpoint endpointRef = getEndpointInListWithSameReference(listCopy, endpoint);

            if (endpointRef == null) {
                _log.debug("modification in db: endpoint ref. not found");
                return false;
            }
            if (!haveSameContent(endpoint, endpointRef))
                return false;
            listCopy.remove(endpointRef);
        }

        return true;
    }

    /**
     * Linear search returning the first entry with the same key, or null if there is none.
     */
    private Endpoint getEndpointInListWithSameReference(List<Endpoint> endpointList, Endpoint endpoint) {
        for(Endpoint iter: endpointList) {
            if(haveSameReference(iter, endpoint))
                return iter;
        }
        return null;
    }

    private boolean haveSameReference(Endpoint endpoint1, Endpoint endpoint2) {
        // An endpoint's key is the pair of device_uid and endpoint_id; both must match.
        return (endpoint1.device_uid() == endpoint2.device_uid()) && (endpoint1.endpoint_id() == endpoint2.endpoint_id());
    }

    /**
     * The first argument is the new entry and the second the baseline, so logs show the old value
     * before the new one. Only name, picto and widget_behavior are checked, in that order; changes
     * to any other field do not flag the file.
     */
    private boolean haveSameContent(Endpoint endpoint1, Endpoint endpoint2) {
        // Null-safe equality in two steps. This step catches a value cleared from set to null. The
        // next one catches every other difference, including null to set, because equals returns
        // false for a null argument. Two nulls count as equal.
        if (endpoint1.name() == null && endpoint2.name() != null) {
            _log.debug("modification in db: endpoint name changes from {} to {}", endpoint2.name(), endpoint1.name());
            return false;
        }
        if (endpoint1.name() != null && !endpoint1.name().equals(endpoint2.name())) {
            _log.debug("modification in db: endpoint name changes from {} to {}", endpoint2.name(), endpoint1.name());
            return false;
        }

        if (endpoint1.picto() == null && endpoint2.picto() != null) {
            _log.debug("modification in db: endpoint picto changes from {} to {}", endpoint2.picto(), endpoint1.picto());
            return false;
        }
        if (endpoint1.picto() != null && !endpoint1.picto().equals(endpoint2.picto())) {
            _log.debug("modification in db: endpoint picto changes from {} to {}", endpoint2.picto(), endpoint1.picto());
            return false;
        }

        if (endpoint1.widget_behavior() == null && endpoint2.widget_behavior() != null) {
            _log.debug("modification in db: endpoint widget behavior changes from {} to {}", endpoint2.widget_behavior(), endpoint1.widget_behavior());
            return false;
        }
        if (endpoint1.widget_behavior() != null && !endpoint1.widget_behavior().equals(endpoint2.widget_behavior())) {
            _log.debug("modification in db: endpoint widget behavior changes from {} to {}", endpoint2.widget_behavior(), endpoint1.widget_behavior());
            return false;
        }

        return true;
    }

    /**
     * Same matching scheme as compareEndpointsList, with groups keyed by _id alone.
     */
    private boolean compareGroupsList(List<Group> groupList, List<Group> refGroupList) {
        if (groupList.size() != refGroupList.size()) {
            if (groupList.size() > refGroupList.size())
                _log.debug("modification in db: group added");
            else
                _log.debug("modification in db: group removed");
            return false;
        }

        List<Group> listCopy = new ArrayList<Group>(refGroupList);

        for(Group group: groupList) {
            Group groupRef = getGroupInListWithSameReference(listCopy, group);

            if (groupRef == null) {
                _log.debug("modification in db: group ref. not found");
                return false;
            }
            if (!haveSameContent(group, groupRef))
                return false;
            // Drops the matched baseline group so that no later group can pair with it again.
            listCopy.remove(groupRef);
        }

        return true;
    }

    private Group getGroupInListWithSameReference(List<Group> groupList, Group group) {
        for(Group iter: groupList) {
           // A group's key is its _id alone.
           if (iter._id() == group._id())
               return iter;
        }
        return null;
    }

    /**
     * Compares name, picto, usage and widget_behavior in that order, with the same null handling
     * as for endpoints. The first difference is logged and returns false.
     */
    private boolean haveSameContent(Group group1, Group group2) {
        if (group1.name() == null && group2.name() != null) {
            _log.debug("modification in db: group name changes from {} to {}", group2.name(), group1.name());
            return false;
        }
        if (group1.name() != null && !group1.name().equals(group2.name())) {
            _log.debug("modification in db: group name changes from {} to {}", group2.name(), group1.name());
            return false;
        }

        if (group1.picto() == null && group2.picto() != null) {
            _log.debug("modification in db: group picto changes from {} to {}", group2.picto(), group1.picto());
            return false;
        }
        if (group1.picto() != null && !group1.picto().equals(group2.picto())) {
            _log.debug("modification in db: group picto changes from {} to {}", group2.picto(), group1.picto());
            return false;
        }

        if (group1.usage() == null && group2.usage() != null) {
            _log.debug("modification in db: group usage changes from {} to {}", group2.usage(), group1.usage());
            return false;
        }
        if (group1.usage() != null && !group1.usage().equals(group2.usage())) {
            _log.debug("modification in db: group usage changes from {} to {}", group2.usage(), group1.usage());
            return false;
        }

        if (group1.widget_behavior() == null && group2.widget_behavior() != null) {
            _log.debug("modification in db: group widget behavior changes from {} to {}", group2.widget_behavior(), group1.widget_behavior());
            return false;
        }
        if (group1.widget_behavior() != null && !group1.widget_behavior().equals(group2.widget_behavior())) {
            _log.debug("modification in db: group widget behavior changes from {} to {}", group2.widget_behavior(), group1.widget_behavior());
            return false;
        }

        return true;
    }

    /**
     * Same matching scheme as for endpoints, with scenarios keyed by _id.
     */
    private boolean compareScenariosList(List<Scenario> scenarioList, List<Scenario> scenarioRefList) {
        if (scenarioList.size() != scenarioRefList.size()) {
            if (scenarioList.size() > scenarioRefList.size())
                _log.debug("modification in db: scenario added");
            else
                _log.debug("modification in db: scenario removed");
            return false;
        }

        List<Scenario> listCopy = new ArrayList<Scenario>(scenarioRefList);

        for(Scenario scenario: scenarioList) {
            Scenario scenarioRef = getScenarioInListWithSameReference(listCopy, scenario);

            if (scenarioRef == null) {
                _log.debug("modification in db: scenario ref. not found");
                return false;
            }
            if (!haveSameContent(scenario, scenarioRef))
                return false;
            // Drops the matched baseline scenario so that no later scenario can pair with it
            // again.
            listCopy.remove(scenarioRef);
        }

        return true;
    }

    private Scenario getScenarioInListWithSameReference(List<Scenario> scenarioList, Scenario scenario) {
        for(Scenario iter: scenarioList) {
            // A scenario's key is its _id alone.
            if (iter._id() == scenario._id())
                return iter;
        }
        return null;
    }

    /**
     * Only name and picto count as content for a scenario, compared with the same null handling.
     */
    private boolean haveSameContent(Scenario scenario1, Scenario scenario2) {
        if (scenario1.name() == null && scenario2.name() != null) {
            _log.debug("modification in db: scenario name changes from {} to {}", scenario2.name(), scenario1.name());
            return false;
        }
        if (scenario1.name() != null && !scenario1.name().equals(scenario2.name())) {
            _log.debug("modification in db: scenario name changes from {} to {}", scenario2.name(), scenario1.name());
            return false;
        }

        if (scenario1.picto() == null && scenario2.picto() != null) {
            _log.debug("modification in db: scenario picto changes from {} to {}", scenario2.picto(), scenario1.picto());
            return false;
        }
        if (scenario1.picto() != null && !scenario1.picto().equals(scenario2.picto())) {
            _log.debug("modification in db: scenario picto changes from {} to {}", scenario2.picto(), scenario1.picto());
            return false;
        }

        return true;
    }

    /**
     * Same matching scheme as for endpoints, with moments keyed by _id.
     */
    private boolean compareMomentsList(List<Moment> momentList, List<Moment> momentRefList) {
        if (momentList.size() != momentRefList.size()) {
            if (momentList.size() > momentRefList.size())
                _log.debug("modification in db: moment added");
            else
                _log.debug("modification in db: moment removed");
            return false;
        }

        List<Moment> listCopy = new ArrayList<Moment>(momentRefList);

        for(Moment moment: momentList) {
            Moment momentRef = getMomentInListWithSameReference(listCopy, moment);

            if (momentRef == null) {
                _log.debug("modification in db: moment ref. not found");
                return false;
            }
            if (!haveSameContent(moment, momentRef))
                return false;
            // Drops the matched baseline moment so that no later moment can pair with it again.
            listCopy.remove(momentRef);
        }

        return true;
    }

    private Moment getMomentInListWithSameReference(List<Moment> momentList, Moment moment) {
        for(Moment iter: momentList) {
            // A moment's key is its _id alone.
            if (iter._id() == moment._id())
                return iter;
        }
        return null;
    }

    /**
     * Name is compared null-safely as for the other types. Color is then compared with the !=
     * operator.
     */
    private boolean haveSameContent(Moment moment1, Moment moment2) {
        if (moment1.name() == null && moment2.name() != null) {
            _log.debug("modification in db: moment name changes from {} to {}", moment2.name(), moment1.name());
            return false;
        }
        if (moment1.name() != null && !moment1.name().equals(moment2.name())) {
            _log.debug("modification in db: moment name changes from {} to {}", moment2.name(), moment1.name());
            return false;
        }

        if (moment1.color() != moment2.color()) {
            _log.debug("modification in db: moment color changes from {} to {}", moment2.color(), moment1.color());
            return false;
        }

        return true;
    }
}
