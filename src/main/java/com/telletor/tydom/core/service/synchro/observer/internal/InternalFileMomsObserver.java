/*
 * Watches six content tables for one site: moments, days, moment scenarios, moment action
 * endpoints, moment action groups and actions. Whenever a new snapshot of a table differs from the
 * previous one, it marks the mom_json file as modified in that site's files entry. initialize must
 * supply the site before start, which starts every table observer with the site's address and
 * user. Each observer reports back through onSubscription with a numeric code. The first list for
 * a table only becomes the baseline; later lists are compared to it, and stop drops all baselines.
 * Action comparison reads the endpoint and group baselines under their own locks, so it depends on
 * those tables having reported first.
 */
package com.telletor.tydom.core.service.synchro.observer.internal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Action;
import com.telletor.tydom.contract.model.Day;
import com.telletor.tydom.contract.model.Moment;
import com.telletor.tydom.contract.model.MomentActionEndpoint;
import com.telletor.tydom.contract.model.MomentActionGroup;
import com.telletor.tydom.contract.model.MomentScenario;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.synchro.EnumFiles;
import com.telletor.tydom.core.service.synchro.resolver.ActionTableObserver;
import com.telletor.tydom.core.service.synchro.resolver.DayTableObserver;
import com.telletor.tydom.core.service.synchro.resolver.IResolverCallback;
import com.telletor.tydom.core.service.synchro.resolver.MomentActionEndpointTableObserver;
import com.telletor.tydom.core.service.synchro.resolver.MomentActionGroupTableObserver;
import com.telletor.tydom.core.service.synchro.resolver.MomentScenarioTableObserver;
import com.telletor.tydom.core.service.synchro.resolver.MomentTableObserver;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one baseline snapshot per watched table and receives every table observer's callback. Any
 * detected difference in any table leads to the same single flag write on the mom_json entry.
 */
public class InternalFileMomsObserver implements IResolverCallback {
    /**
     * Every table difference flags this one file entry; its enum name is the value written to the
     * "name" column in setModifiedFile.
     */
    private static final EnumFiles enumFile = EnumFiles.mom_json;

    /**
     * Taken from the context once, at construction; it is used only to write the modified flag.
     */
    private ContentResolver _contentResolver;

    private MomentTableObserver _momentObserver;
    /**
     * Baseline for code 4. It is null until the first moments callback after construction or stop,
     * and null means the next list is stored without any comparison.
     */
    private List<Moment> _momentList;

    private DayTableObserver _dayObserver;
    private List<Day> _dayList;

    private MomentScenarioTableObserver _momentScenarioObserver;
    private List<MomentScenario> _momentScenarioList;

    private MomentActionEndpointTableObserver _momentActionEndpointObserver;
    private List<MomentActionEndpoint> _momentActionEndpointList;
    /**
     * Guards _momentActionEndpointList. isEndpointAction takes the same lock, so an action check
     * never scans the list while a compare-and-replace of the endpoint baseline is in progress.
     */
    private Object _lockActionEndpoint = new Object();

    private MomentActionGroupTableObserver _momentActionGroupObserver;
    private List<MomentActionGroup> _momentActionGroupList;
    /**
     * Guards _momentActionGroupList in the same way for isGroupAction, so action checks and the
     * group compare-and-replace do not interleave.
     */
    private Object _lockActionGroup = new Object();

    private ActionTableObserver _actionObserver;
    private List<Action> _actionList;

    /**
     * Set by initialize. start refuses to run while it is null, and setModifiedFile reads its
     * address and user to build the update URI.
     */
    private Site _site;

    private final Logger _log = LoggerFactory.getLogger(InternalFileMomsObserver.class);

    /**
     * Each table observer gets this instance as its callback, so all six report into
     * onSubscription. Nothing is started here; start must follow initialize.
     */
    public InternalFileMomsObserver(Context context) {
        _contentResolver = context.getContentResolver();

        _momentObserver = new MomentTableObserver(context, this);
        _dayObserver = new DayTableObserver(context, this);
        _momentScenarioObserver = new MomentScenarioTableObserver(context, this);
        _momentActionEndpointObserver = new MomentActionEndpointTableObserver(context, this);
        _momentActionGroupObserver = new MomentActionGroupTableObserver(context, this);
        _actionObserver = new ActionTableObserver(context, this);
    }

    /**
     * Must be called before start. Calling it again replaces the site used by later starts and by
     * later flag writes.
     */
    public void initialize(Site site) {
        _site = site;
    }

    /**
     * Without a site, it logs an error and returns, leaving every observer unstarted. Otherwise
     * all six observers receive the same address and user, in the order listed.
     */
    public void start() {
        if (_site == null) {
            _log.error("need to be initialise first");
            return;
        }
        _momentObserver.start(_site.address(), _site.user());
        _dayObserver.start(_site.address(), _site.user());
        _momentScenarioObserver.start(_site.address(), _site.user());
        _momentActionEndpointObserver.start(_site.address(), _site.user());
        _momentActionGroupObserver.start(_site.address(), _site.user());
        _actionObserver.start(_site.address(), _site.user());
    }

    /**
     * Stops each observer and clears its baseline. After that, the first callback of a later run
     * is taken as a fresh baseline instead of being compared with data from before the stop.
     */
    public void stop() {
        _momentObserver.stop();
        _momentList = null;

        _dayObserver.stop();
        _dayList = null;

        _momentScenarioObserver.stop();
        _momentScenarioList = null;

        _momentActionEndpointObserver.stop();
        _momentActionEndpointList = null;

        _momentActionGroupObserver.stop();
        _momentActionGroupList = null;

        _actionObserver.stop();
        _actionList = null;
    }


    @Override
    public void onSubscription(int subscription, Object object) {
        switch (subscription) {
            case 4: // moments
                List<Moment> momentsList = (List<Moment>) object;

                // A null baseline means this is the first moments list, so nothing is flagged and
                // the list only becomes the baseline.
                if (_momentList != null) {
                    if (!compareMomentsList(momentsList, _momentList)) {
                        //detect modification in db that needs to be synchronized
                        _log.debug("Detect modifications in moment db that needs to be synchronized");
                        setModifiedFile();
                    }
                }
                // The baseline is replaced whether or not a change was found. It is copied into a
                // new ArrayList so that later changes to the list the caller passed do not alter
                // it. This also means a single change is flagged once, not on every later
                // callback.
                _momentList = new ArrayList<>(momentsList);
                break;

            case 8: // days
                List<Day> daysList = (List<Day>) object;

                // Days go through the same first-snapshot rule, but compareDaysList only looks at
                // the count.
                if (_dayList != null) {
                    if (!compareDaysList(daysList, _dayList)) {
                        //detect modification in db that needs to be synchronized
                        _log.debug("Detect modifications in day db that needs to be synchronized");
                        setModifiedFile();
                    }
                }
                _dayList = new ArrayList<>(daysList);
                break;

            case 9: // moment scenarios
                List<MomentScenario> momentScenarioList = (List<MomentScenario>) object;

                // Scenario lists follow the same baseline, compare, flag and replace sequence as
                // moments.
                if (_momentScenarioList != null) {
                    if (!compareMomentScenarioList(momentScenarioList, _momentScenarioList)) {
                        //detect modification in db that needs to be synchronized
                        _log.debug("Detect modifications in moment scenario db that needs to be synchronized");
                        setModifiedFile();
                    }
                }
                _momentScenarioList = new ArrayList<>(momentScenarioList);
                break;

            case 10: // moment action endpoints
                List<MomentActionEndpoint> momentActionEndpointList = (List<MomentActionEndpoint>) object;

                // Comparison and replacement happen inside one lock, so isEndpointAction sees
                // either the old baseline or the new one, never a state halfway between.
                synchronized (_lockActionEndpoint) {
                    if (_momentActionEndpointList != null) {
                        if (!compareMomentActionEndpointList(momentActionEndpointList, _momentActionEndpointList)) {
                            //detect modification in db that needs to be synchronized
                            _log.debug("Detect modifications in moment action endpoint db that needs to be synchronized");
                            setModifiedFile();
                        }
                    }
                    _momentActionEndpointList = new ArrayList<>(momentActionEndpointList);
                }
                break;

            case 11: // moment action groups
                List<MomentActionGroup> momentActionGroupList = (List<MomentActionGroup>) object;

                // Same locking as the endpoint branch, shared with isGroupAction.
                synchronized (_lockActionGroup) {
                    if (_momentActionGroupList != null) {
                        if (!compareMomentActionGroupList(momentActionGroupList, _momentActionGroupList)) {
                            //detect modification in db that needs to be synchronized
                            _log.debug("Detect modifications in moment action group db that needs to be synchronized");
                            setModifiedFile();
                        }
                    }
                    _momentActionGroupList = new ArrayList<>(momentActionGroupList);
                }
                break;

            case 12: // actions
                List<Action> actionList = (List<Action>) object;

                // Whether any action is checked depends on the current endpoint and group
                // baselines. If both are still null, no action qualifies and the comparison
                // passes.
                if (_actionList != null) {
                    if (!compareActionList(actionList, _actionList)) {
                        //detect modification in db that needs to be synchronized
                        _log.debug("Detect modifications in action db that needs to be synchronized");
                        setModifiedFile();
                    }
                }
                _actionList = new ArrayList<>(actionList);
                break;
        }
    }

    /**
     * Writes name=mom_json and ismodified=true to the files-version URI built from the site's
     * address and user. Selection and its arguments are null, so the content provider decides
     * which row the update touches. The returned row count is ignored. It reads _site, so the flag
     * can only be written after initialize.
     */
    private void setModifiedFile() {
        ContentValues values = new ContentValues();
        values.put("name", enumFile.name());
        values.put("ismodified", true);

        _contentResolver.update(TydomContract.TydomSiteContract.getUriWithAddressAndFilesVersion(_site.address(), _site.user()),
                values,
                null,
                null);
    }

    /**
     * Checks the size first, logging whether rows were added or removed. It then matches each new
     * moment by _id against the existing moments that are not yet matched, and compares their
     * content. List order does not matter. For example, existing [id 1 at 07:00, id 2 at 20:00]
     * against new [id 2 at 20:00, id 1 at 07:30] has equal sizes; id 2 matches, then id 1 is found
     * but its minute differs, so the result is false.
     */
    private boolean compareMomentsList(List<Moment> newMomentsList, List<Moment> existingMomentsList) {
        //moment added or removed into db
        if (newMomentsList.size() != existingMomentsList.size()) {
            if (newMomentsList.size() > existingMomentsList.size()) {
                _log.debug("modification in db: moment added");
            } else {
                _log.debug("modification in db: moment removed");
            }
            return false;
        }

        // The baseline is copied so that removing matched entries never touches _momentList
        // itself.
        List<Moment> unverifiedMomentList = new ArrayList<>(existingMomentsList);
        for (Moment newMoment : newMomentsList) {
            // Looking up only among unmatched entries means two new moments with the same _id
            // cannot both pair with one existing moment; the second finds none and returns false.
            Moment sameMoment = getMomentInListWithSameReference(unverifiedMomentList, newMoment);
            if (sameMoment == null) {
                _log.debug("modification in db: moment ref. not found");
                return false;
            }

            //detect modification on existing moment
            if (!haveSameContent(newMoment, sameMoment)) {
                return false;
            }

            //this moment is verified
            unverifiedMomentList.remove(sameMoment);
        }
        return true;
    }

    /**
     * A linear scan that returns the first moment with an equal _id, or null when there is none.
     * Calling it for each new moment makes the whole comparison quadratic in list size.
     */
    private Moment getMomentInListWithSameReference(List<Moment> momentList, Moment momentRef) {
        for (Moment moment : momentList) {
            if (moment._id() == momentRef._id()) {
                return moment;
            }
        }
        return null;
    }

    /**
     * Checks the fields in a fixed order and stops at the first difference, logging the old value
     * and then the new one. Only these seven values count as content, so any other difference
     * between two moments with the same _id passes as unchanged.
     */
    private boolean haveSameContent(Moment newMoment, Moment existingMoment) {
        if (newMoment.hour() != existingMoment.hour()) {
            _log.debug("modification in db: moment hour changes from {} to {}", existingMoment.hour(), newMoment.hour());
            return false;
        }

        if (newMoment.minute() != existingMoment.minute()) {
            _log.debug("modification in db: moment minute changes from {} to {}", existingMoment.minute(), newMoment.minute());
            return false;
        }

        if (newMoment.sunrise() != existingMoment.sunrise()) {
            _log.debug("modification in db: moment sunrise changes from {} to {}", existingMoment.sunrise(), newMoment.sunrise());
            return false;
        }

        if (newMoment.shift() != existingMoment.shift()) {
            _log.debug("modification in db: moment shift changes from {} to {}", existingMoment.shift(), newMoment.shift());
            return false;
        }

        if (newMoment.limite_hour() != existingMoment.limite_hour()) {
            _log.debug("modification in db: moment limite_hour changes from {} to {}", existingMoment.limite_hour(), newMoment.limite_hour());
            return false;
        }

        if (newMoment.limite_minute() != existingMoment.limite_minute()) {
            _log.debug("modification in db: moment limite_minute changes from {} to {}", existingMoment.limite_minute(), newMoment.limite_minute());
            return false;
        }

        if (newMoment.active() != existingMoment.active()) {
            _log.debug("modification in db: moment hour active from {} to {}", existingMoment.active(), newMoment.active());
            return false;
        }

        return true;
    }

    /**
     * Only the counts are compared. Seven days against seven returns true even if a day was edited
     * in place; seven days against six returns false and logs "removed".
     */
    private boolean compareDaysList(List<Day> newDaysList, List<Day> existingDaysList) {
        //day added or removed into db
        if (newDaysList.size() != existingDaysList.size()) {
            if (newDaysList.size() > existingDaysList.size()) {
                _log.debug("modification in db: day added");
            } else {
                _log.debug("modification in db: day removed");
            }
            return false;
        }
        return true;
    }

    /**
     * Uses the same size check, then match-by-_id-and-remove sequence as compareMomentsList.
     * Content here means the moment and scenario uids.
     */
    private boolean compareMomentScenarioList(List<MomentScenario> newMomentScenarioList, List<MomentScenario> existingMomentScenarioList) {
        //moment scenario added or removed into db
        if (newMomentScenarioList.size() != existingMomentScenarioList.size()) {
            if (newMomentScenarioList.size() > existingMomentScenarioList.size()) {
                _log.debug("modification in db: moment scenario added");
            } else {
                _log.debug("modification in db: moment_scenario removed");
            }
            return false;
        }

        // The copy protects _momentScenarioList; matched entries are removed only from this
        // working list.
        List<MomentScenario> unverifiedMomentScenarioList = new ArrayList<>(existingMomentScenarioList);
        for (MomentScenario newMomentScenario : newMomentScenarioList) {
            MomentScenario sameMomentScenario = getMomentScenarioInListWithSameReference(unverifiedMomentScenarioList, newMomentScenario);
            if (sameMomentScenario == null) {
                _log.debug("modification in db: moment_scenario ref. not found");
                return false;
            }

            //detect modification on existing moment scenario
            if (!haveSameContent(newMomentScenario, sameMomentScenario)) {
                return false;
            }

            //this moment scenario is verified
            unverifiedMomentScenarioList.remove(sameMomentScenario);
        }
        return true;
    }

    /**
     * A linear scan by _id over the scenarios not yet matched; it returns null when no entry has
     * that _id.
     */
    private MomentScenario getMomentScenarioInListWithSameReference(List<MomentScenario> momentScenarioList, MomentScenario momentScenarioRef) {
        for (MomentScenario momentScenario : momentScenarioList) {
            if (momentScenario._id() == momentScenarioRef._id()) {
                return momentScenario;
            }
        }
        return null;
    }

    /**
     * Compares the moment uid, then the scenario uid, and returns false at the first difference
     * after logging the old and new values.
     */
    private boolean haveSameContent(MomentScenario newMomentScenario, MomentScenario existingMomentScenario) {
        if (newMomentScenario.moment_uid() != existingMomentScenario.moment_uid()) {
            _log.debug("modification in db: moment_scenario moment changes from {} to {}",
                    existingMomentScenario.moment_uid(),
                    newMomentScenario.moment_uid());
            return false;
        }

        if (newMomentScenario.scenario_uid() != existingMomentScenario.scenario_uid()) {
            _log.debug("modification in db: moment_scenario scenario changes from {} to {}",
                    existingMomentScenario.scenario_uid(),
                    newMomentScenario.scenario_uid());
            return false;
        }

        return true;
    }

    /**
     * Same sequence as the moment comparison. It is called while _lockActionEndpoint is held, so
     * isEndpointAction waits until this finishes.
     */
    private boolean compareMomentActionEndpointList(List<MomentActionEndpoint> newMomentActionEndpointList, List<MomentActionEndpoint> existingMomentActionEndpointList) {
        //moment action endpoint added or removed into db
        if (newMomentActionEndpointList.size() != existingMomentActionEndpointList.size()) {
            if (newMomentActionEndpointList.size() > existingMomentActionEndpointList.size()) {
                _log.debug("modification in db: moment action endpoint added");
            } else {
                _log.debug("modification in db: moment action endpoint removed");
            }
            return false;
        }

        // The working copy shrinks as entries match, so a duplicated _id in the new list finds no
        // partner the second time.
        List<MomentActionEndpoint> unverifiedMomentActionEndpointList = new ArrayList<>(existingMomentActionEndpointList);
        for (MomentActionEndpoint newMomentActionEndpoint : newMomentActionEndpointList) {
            MomentActionEndpoint sameMomentActionEndpoint = getMomentActionEndpointInListWithSameReference(unverifiedMomentActionEndpointList, newMomentActionEndpoint);
            if (sameMomentActionEndpoint == null) {
                _log.debug("modification in db: moment_action_endpoint ref. not found");
                return false;
            }

            //detect modification on existing moment action endpoint
            if (!haveSameContent(newMomentActionEndpoint, sameMomentActionEndpoint)) {
                return false;
            }

            //this moment action endpoint is verified
            unverifiedMomentActionEndpointList.remove(sameMomentActionEndpoint);
        }
        return true;
    }

    /**
     * A linear scan by _id over the endpoints not yet matched; it returns null when nothing
     * matches.
     */
    private MomentActionEndpoint getMomentActionEndpointInListWithSameReference(List<MomentActionEndpoint> momentActionEndpointList, MomentActionEndpoint momentActionEndpointRef) {
        for (MomentActionEndpoint momentActionEndpoint : momentActionEndpointList) {
            if (momentActionEndpoint._id() == momentActionEndpointRef._id()) {
                return momentActionEndpoint;
            }
        }
        return null;
    }

    /**
     * Compares the moment, action and endpoint uids in that order and stops at the first
     * difference.
     */
    private boolean haveSameContent(MomentActionEndpoint newMomentActionEndpoint, MomentActionEndpoint existingMomentActionEndpoint) {
        if (newMomentActionEndpoint.moment_uid() != existingMomentActionEndpoint.moment_uid()) {
            _log.debug("modification in db: moment_action_endpoint moment changes from {} to {}",
                    existingMomentActionEndpoint.moment_uid(),
                    newMomentActionEndpoint.moment_uid());
            return false;
        }

        if (newMomentActionEndpoint.action_uid() != existingMomentActionEndpoint.action_uid()) {
            _log.debug("modification in db: moment_action_endpoint action changes from {} to {}",
                    existingMomentActionEndpoint.action_uid(),
                    newMomentActionEndpoint.action_uid());
            return false;
        }

        if (newMomentActionEndpoint.endpoint_uid() != existingMomentActionEndpoint.endpoint_uid()) {
            _log.debug("modification in db: moment_action_endpoint endpoint changes from {} to {}",
                    existingMomentActionEndpoint.endpoint_uid(),
                    newMomentActionEndpoint.endpoint_uid());
            return false;
        }

        return true;
    }

    /**
     * Same sequence as the endpoint comparison, run while _lockActionGroup is held.
     */
    private boolean compareMomentActionGroupList(List<MomentActionGroup> newMomentActionGroupList, List<MomentActionGroup> existingMomentActionGroupList) {
        //moment action group added or removed into db
        if (newMomentActionGroupList.size() != existingMomentActionGroupList.size()) {
            if (newMomentActionGroupList.size() > existingMomentActionGroupList.size()) {
                _log.debug("modification in db: moment action group added");
            } else {
                _log.debug("modification in db: moment action group removed");
            }
            return false;
        }

        // The copy keeps the group baseline intact while matched entries are removed from it.
        List<MomentActionGroup> unverifiedMomentActionGroupList = new ArrayList<>(existingMomentActionGroupList);
        for (MomentActionGroup newMomentActionGroup : newMomentActionGroupList) {
            MomentActionGroup sameMomentActionGroup = getMomentActionGroupInListWithSameReference(unverifiedMomentActionGroupList, newMomentActionGroup);
            if (sameMomentActionGroup == null) {
                _log.debug("modification in db: moment_action_group ref. not found");
                return false;
            }

            //detect modification on existing moment action group
            if (!haveSameContent(newMomentActionGroup, sameMomentActionGroup)) {
                return false;
            }

            //this moment action group is verified
            unverifiedMomentActionGroupList.remove(sameMomentActionGroup);
        }
        return true;
    }

    /**
     * A linear scan by _id over the groups not yet matched; it returns null when nothing matches.
     */
    private MomentActionGroup getMomentActionGroupInListWithSameReference(List<MomentActionGroup> momentActionGroupList, MomentActionGroup momentActionGroupRef) {
        for (MomentActionGroup momentActionGroup : momentActionGroupList) {
            if (momentActionGroup._id() == momentActionGroupRef._id()) {
                return momentActionGroup;
            }
        }
        return null;
    }

    /**
     * Compares the moment, action and group uids in that order and stops at the first difference.
     */
    private boolean haveSameContent(MomentActionGroup newMomentActionGroup, MomentActionGroup existingMomentActionGroup) {
        if (newMomentActionGroup.moment_uid() != existingMomentActionGroup.moment_uid()) {
            _log.debug("modification in db: moment_action_group moment changes from {} to {}",
                    existingMomentActionGroup.moment_uid(),
                    newMomentActionGroup.moment_uid());
            return false;
        }

        if (newMomentActionGroup.action_uid() != existingMomentActionGroup.action_uid()) {
            _log.debug("modification in db: moment_action_group action changes from {} to {}",
                    existingMomentActionGroup.action_uid(),
                    newMomentActionGroup.action_uid());
            return false;
        }

        if (newMomentActionGroup.group_uid() != existingMomentActionGroup.group_uid()) {
            _log.debug("modification in db: moment_action_group group changes from {} to {}",
                    existingMomentActionGroup.group_uid(),
                    newMomentActionGroup.group_uid());
            return false;
        }

        return true;
    }

    /**
     * There is no size check, and only the new list is walked. A new action is examined only if
     * its _id appears as an action_uid in the current endpoint or group baseline. For example, if
     * the endpoints reference action 5 and the new list holds actions 5 and 9, only action 5 is
     * compared, and a change to action 9 is not flagged.
     */
    private boolean compareActionList(List<Action> newActionList, List<Action> existingActionList) {
        // The copy keeps _actionList untouched while matched actions are removed from it.
        List<Action> unverifiedActionList = new ArrayList<>(existingActionList);
        for (Action newAction : newActionList) {
            //only actions used by a moment are checked
            if (isEndpointAction(newAction) || isGroupAction(newAction)) {
                Action sameAction = getActionInListWithSameReference(unverifiedActionList, newAction);
                // A referenced action that has no counterpart among the unmatched previous actions
                // counts as a change, for example an action that is newly created and already
                // linked to a moment.
                if (sameAction == null) {
                    _log.debug("modification in db: action ref. not found");
                    return false;
                }

                //detect modification on existing action
                if (!haveSameContent(newAction, sameAction)) {
                    return false;
                }

                //this action is verified
                unverifiedActionList.remove(sameAction);
            }
        }
        return true;
    }

    /**
     * Returns true as soon as an endpoint row's action_uid equals the action's _id. It returns
     * false while the baseline is null, which is the case before the first endpoint callback and
     * after stop.
     */
    private boolean isEndpointAction(Action action) {
        synchronized (_lockActionEndpoint) {
            if (_momentActionEndpointList == null) {
                return false;
            }
            for (MomentActionEndpoint momentActionEndpoint : _momentActionEndpointList) {
                if (momentActionEndpoint.action_uid() == action._id()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Same test against the group baseline, under the group lock. It returns false while that
     * baseline is null.
     */
    private boolean isGroupAction(Action action) {
        synchronized (_lockActionGroup) {
            if (_momentActionGroupList == null) {
                return false;
            }
            for (MomentActionGroup momentActionGroup : _momentActionGroupList) {
                if (momentActionGroup.action_uid() == action._id()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A linear scan over the previous actions not yet matched; it returns the first one with an
     * equal _id, or null.
     */
    private Action getActionInListWithSameReference(List<Action> actionList, Action actionRef) {
        for (Action action : actionList) {
            if (action._id() == actionRef._id()) {
                return action;
            }
        }
        return null;
    }

    /**
     * Compares the name and then the value using equals called on the new action's values, and
     * logs the old and new text of the first field that differs.
     */
    private boolean haveSameContent(Action newAction, Action existingAction) {
        if (!newAction.name().equals(existingAction.name())) {
            _log.debug("modification in db: action name changes from {} to {}",
                    existingAction.name(),
                    newAction.name());
            return false;
        }

        if (!newAction.value().equals(existingAction.value())) {
            _log.debug("modification in db: action value changes from {} to {}",
                    existingAction.value(),
                    newAction.value());
            return false;
        }

        return true;
    }
}
