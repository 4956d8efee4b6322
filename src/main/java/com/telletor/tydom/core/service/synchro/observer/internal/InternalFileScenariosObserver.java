/*
 * Watches four database tables that together describe scenarios and flags the site's scenario file
 * as modified whenever one of them changes. Four table observers report each table's current rows
 * back to onSubscription, which keeps the last snapshot per table and compares each new snapshot
 * against it. A difference triggers a content-resolver update that sets the file entry's modified
 * flag. Calls must run as construct, initialize, then start, and stop discards all snapshots. The
 * action comparison reads the endpoint and group snapshots, so those two snapshots are guarded by
 * their own locks.
 */
package com.telletor.tydom.core.service.synchro.observer.internal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Action;
import com.telletor.tydom.contract.model.Scenario;
import com.telletor.tydom.contract.model.ScenarioActionEndpoint;
import com.telletor.tydom.contract.model.ScenarioActionGroup;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.synchro.EnumFiles;
import com.telletor.tydom.core.service.synchro.resolver.ActionTableObserver;
import com.telletor.tydom.core.service.synchro.resolver.IResolverCallback;
import com.telletor.tydom.core.service.synchro.resolver.ScenarioActionEndpointTableObserver;
import com.telletor.tydom.core.service.synchro.resolver.ScenarioActionGroupTableObserver;
import com.telletor.tydom.core.service.synchro.resolver.ScenarioTableObserver;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternalFileScenariosObserver implements IResolverCallback {

	/**
	 * Its enum constant name is the file entry that setModifiedFile marks as modified.
	 */
	private static final EnumFiles enumFile = EnumFiles.scenario_json;

	private ContentResolver _contentResolver;

	private ScenarioTableObserver _scenarioObserver;
	private ScenarioActionEndpointTableObserver _scenarioActionEndpointObserver;
	private ScenarioActionGroupTableObserver _scenarioActionGroupObserver;
	private ActionTableObserver _actionObserver;

	private Site _site;

	/**
	 * Each snapshot list is null until its table's first delivery. A null snapshot means there is
	 * no baseline, so that delivery is only recorded and never flags a change.
	 */
	private List<Scenario> _scenarioList;
	private List<ScenarioActionEndpoint> _scenarioActionEndpointList;
	/**
	 * Guards _scenarioActionEndpointList both where onSubscription replaces it and where
	 * isEndpointAction iterates it.
	 */
	private Object _lockActionEndpoint = new Object();
	private List<ScenarioActionGroup> _scenarioActionGroupList;
	/**
	 * Guards _scenarioActionGroupList in the same way, pairing onSubscription with isGroupAction.
	 */
	private Object _lockActionGroup = new Object();
	private List<Action> _actionList;

	private final Logger _log = LoggerFactory.getLogger(InternalFileScenariosObserver.class);

	public InternalFileScenariosObserver(final Context context) {

		_contentResolver = context.getContentResolver();

		// Each observer receives this instance as its callback, so all four tables report into
		// onSubscription.
		_scenarioObserver = new ScenarioTableObserver(context, this);
		_scenarioActionEndpointObserver = new ScenarioActionEndpointTableObserver(context, this);
		_scenarioActionGroupObserver = new ScenarioActionGroupTableObserver(context, this);
		_actionObserver = new ActionTableObserver(context, this);
	}

	/**
	 * The site is only stored here. start refuses to run without it, and setModifiedFile builds
	 * its target URI from it.
	 */
	public void initialize(final Site site) {

		_site = site;
	}

	public void start() {

		if (_site == null) {
			_log.error("need to be initialise first");
			return;
		}
		
		// Every observer subscribes with the same site address and user, so all four snapshots
		// describe one site.
		_scenarioObserver.start(_site.address(), _site.user());
		_scenarioActionEndpointObserver.start(_site.address(), _site.user());
		_scenarioActionGroupObserver.start(_site.address(), _site.user());
		_actionObserver.start(_site.address(), _site.user());
	}

	public void stop() {
		
		_scenarioObserver.stop();
		// Each snapshot is cleared along with its observer. After a restart, the first delivery
		// becomes the new baseline instead of being compared with rows from the previous session.
		_scenarioList = null;
		_scenarioActionEndpointObserver.stop();
		_scenarioActionEndpointList = null;
		_scenarioActionGroupObserver.stop();
		_scenarioActionGroupList = null;
		_actionObserver.stop();
		_actionList = null;
	}

	@Override
	public void onSubscription(final int observerId, final Object rows) {

		// The ids are matched against the callback's observerId. An unrecognised id falls to
		// default and is ignored.
		switch (observerId) {

			// scenario table
			case 3:
				List<Scenario> scenarios = (List<Scenario>) rows;
				// The comparison runs before the snapshot is replaced, so the new rows are always
				// checked against the previous delivery.
				if (_scenarioList != null && !compareScenariosList(scenarios, _scenarioList)) {
					_log.debug("Detect modifications in scenario db that needs to be synchronized");
					setModifiedFile();
				}

				// The rows are copied into a new list, so later changes to the delivered list do
				// not alter the stored baseline.
				_scenarioList = new ArrayList<>(scenarios);

				break;

			// scenario_action_endpoint table
			case 6:

				List<ScenarioActionEndpoint> scenarioActionEndpoints = (List<ScenarioActionEndpoint>) rows;
				// The check and the replacement happen under one lock, so isEndpointAction never
				// iterates a list that is being swapped mid-step.
				synchronized (_lockActionEndpoint) {
					if (_scenarioActionEndpointList != null && !compareScenarioActionEndpointList(scenarioActionEndpoints, _scenarioActionEndpointList)) {
						_log.debug("Detect modifications in scenario_action_endpoint db that needs to be synchronized");
						setModifiedFile();
					}
					
					_scenarioActionEndpointList = new ArrayList<>(scenarioActionEndpoints);
				}
				break;

			// scenario_action_group table
			case 7:

				List<ScenarioActionGroup> scenarioActionGroups = (List<ScenarioActionGroup>) rows;
				synchronized (_lockActionGroup) {
					if (_scenarioActionGroupList != null && !compareScenarioActionGroupList(scenarioActionGroups, _scenarioActionGroupList)) {
						_log.debug("Detect modifications in scenario_action_group db that needs to be synchronized");
						setModifiedFile();
					}
					
					_scenarioActionGroupList = new ArrayList<>(scenarioActionGroups);
				}
				break;

			// action table
			case 12:

				List<Action> actions = (List<Action>) rows;
				// Only actions linked from the current endpoint or group snapshots are checked, so
				// the result depends on which of those tables have already been delivered.
				if (_actionList != null && !compareActionList(actions, _actionList)) {
					_log.debug("Detect modifications in action db that needs to be synchronized");
					setModifiedFile();
				}

				_actionList = new ArrayList<>(actions);

				break;

			default:
				break;
		}
	}
	
	/**
	 * Writes name and ismodified=true with no selection, against the URI built from the site's
	 * address and user. It is only reached once a previous snapshot exists, which needs a delivery
	 * after start, which in turn needed a site.
	 */
	private void setModifiedFile() {
		
		ContentValues values = new ContentValues();
    	values.put("name", enumFile.name());
    	values.put("ismodified", true);
    	_contentResolver.update(TydomContract.TydomSiteContract.getUriWithAddressAndFilesVersion(_site.address(), _site.user()), values, null, null);
	}

	/**
	 * Only the row counts are compared. For example, 5 new rows against 4 current rows logs
	 * "added" and returns false, while two lists of 4 return true whatever their contents.
	 */
	private boolean compareScenariosList(List<Scenario> listNewScenarios, List<Scenario> listCurrentScenarios) {

		if (listNewScenarios.size() != listCurrentScenarios.size()) {

			if (listNewScenarios.size() > listCurrentScenarios.size()) {

				_log.debug("modification in db: scenario added");

			} else {

				_log.debug("modification in db: scenario removed");
			}
			return false;
		}

		return true;
	}

	/**
	 * Returns true only if the sizes match and every new row has a current row with the same _id
	 * and identical content.
	 */
	private boolean compareScenarioActionEndpointList(List<ScenarioActionEndpoint> listNewScenarioActionEndpoints, List<ScenarioActionEndpoint> listCurrentScenarioActionEndpoints) {

		if (listNewScenarioActionEndpoints.size() != listCurrentScenarioActionEndpoints.size()) {

			if (listNewScenarioActionEndpoints.size() > listCurrentScenarioActionEndpoints.size()) {

				_log.debug("modification in db: scenario action endpoint added");

			} else {

				_log.debug("modification in db: scenario action endpoint removed");
			}
			return false;
		}

		// Each matched current row is removed from this working copy, so one current row can pair
		// with at most one new row. Removing from a copy leaves the stored snapshot untouched.
		List<ScenarioActionEndpoint> listCurrentScenarioActionEndpointsCopy = new ArrayList<>(listCurrentScenarioActionEndpoints);
		for (ScenarioActionEndpoint scenarioActionEndpoint : listNewScenarioActionEndpoints) {

			ScenarioActionEndpoint scenarioActionEndpointInListWithSameReference = getScenarioActionEndpointInListWithSameReference(
				listCurrentScenarioActionEndpointsCopy,
				scenarioActionEndpoint);

			// A new _id with no counterpart among the current rows counts as a change, even when
			// the sizes are equal, as in a row replaced by another.
			if (scenarioActionEndpointInListWithSameReference == null) {

				_log.debug("modification in db: scenario_action_endpoint ref. not found");
				return false;

			} else {

				if (haveSameContent(scenarioActionEndpoint, scenarioActionEndpointInListWithSameReference)) {

					listCurrentScenarioActionEndpointsCopy.remove(scenarioActionEndpointInListWithSameReference);

				} else {

					return false;
				}
			}

		}

		return true;
	}

	/**
	 * Linear search by _id that returns the first match, or null if none is found. Over a whole
	 * list this gives quadratic work.
	 */
	private ScenarioActionEndpoint getScenarioActionEndpointInListWithSameReference(List<ScenarioActionEndpoint> list, ScenarioActionEndpoint searchScenarioActionEndpoint) {

		for (ScenarioActionEndpoint scenarioActionEndpoint : list) {

			if (scenarioActionEndpoint._id() == searchScenarioActionEndpoint._id()) {
				return scenarioActionEndpoint;
			}
		}

		return null;
	}

	/**
	 * The three uid fields are compared with != in the order scenario, action, endpoint. The first
	 * difference is logged as old to new and stops the check.
	 */
	private boolean haveSameContent(ScenarioActionEndpoint scenarioActionEndpoint, ScenarioActionEndpoint otherScenarioActionEndpoint) {

		if (scenarioActionEndpoint.scenario_uid() != otherScenarioActionEndpoint.scenario_uid()) {

			_log.debug("modification in db: scenario_action_endpoint scenario changes from {} to {}",
				otherScenarioActionEndpoint.scenario_uid(), scenarioActionEndpoint.scenario_uid());
			return false;
		}

		if (scenarioActionEndpoint.action_uid() != otherScenarioActionEndpoint.action_uid()) {

			_log.debug("modification in db: scenario_action_endpoint action changes from {} to {}",
				otherScenarioActionEndpoint.action_uid(), scenarioActionEndpoint.action_uid());
			return false;
		}

		if (scenarioActionEndpoint.endpoint_uid() != otherScenarioActionEndpoint.endpoint_uid()) {

			_log.debug("modification in db: scenario_action_endpoint endpoint changes from {} to {}",
				otherScenarioActionEndpoint.endpoint_uid(), scenarioActionEndpoint.endpoint_uid());
			return false;
		}

		return true;
	}

	/**
	 * Mirrors the endpoint comparison: size check, then _id pairing on a working copy, then a
	 * content check on scenario, action and group uids.
	 */
	private boolean compareScenarioActionGroupList(List<ScenarioActionGroup> listNewScenarioActionGroups, List<ScenarioActionGroup> listCurrentScenarioActionGroups) {

		if (listNewScenarioActionGroups.size() != listCurrentScenarioActionGroups.size()) {

			if (listNewScenarioActionGroups.size() > listCurrentScenarioActionGroups.size()) {

				_log.debug("modification in db: scenario action group added");

			} else {

				_log.debug("modification in db: scenario action group removed");
			}
			return false;
		}

		List<ScenarioActionGroup> listCurrentScenarioActionGroupsCopy = new ArrayList<>(listCurrentScenarioActionGroups);
		for (ScenarioActionGroup scenarioActionGroup : listNewScenarioActionGroups) {

			ScenarioActionGroup scenarioActionGroupInListWithSameReference = getScenarioActionGroupInListWithSameReference(
				listCurrentScenarioActionGroupsCopy,
				scenarioActionGroup);

			if (scenarioActionGroupInListWithSameReference == null) {

				_log.debug("modification in db: scenario_action_group ref. not found");
				return false;

			} else {

				if (haveSameContent(scenarioActionGroup, scenarioActionGroupInListWithSameReference)) {

					listCurrentScenarioActionGroupsCopy.remove(scenarioActionGroupInListWithSameReference);

				} else {

					return false;
				}
			}

		}

		return true;
	}

	private ScenarioActionGroup getScenarioActionGroupInListWithSameReference(List<ScenarioActionGroup> list, ScenarioActionGroup searchScenarioActionGroup) {

		for (ScenarioActionGroup scenarioActionGroup : list) {

			if (scenarioActionGroup._id() == searchScenarioActionGroup._id()) {
				return scenarioActionGroup;
			}
		}

		return null;
	}

	/**
	 * Same field-by-field check as the endpoint overload, with group_uid in place of endpoint_uid.
	 */
	private boolean haveSameContent(ScenarioActionGroup scenarioActionGroup, ScenarioActionGroup otherScenarioActionGroup) {

		if (scenarioActionGroup.scenario_uid() != otherScenarioActionGroup.scenario_uid()) {

			_log.debug("modification in db: scenario_action_group scenario changes from {} to {}",
				otherScenarioActionGroup.scenario_uid(), scenarioActionGroup.scenario_uid());
			return false;
		}

		if (scenarioActionGroup.action_uid() != otherScenarioActionGroup.action_uid()) {

			_log.debug("modification in db: scenario_action_group action changes from {} to {}",
				otherScenarioActionGroup.action_uid(), scenarioActionGroup.action_uid());
			return false;
		}

		if (scenarioActionGroup.group_uid() != otherScenarioActionGroup.group_uid()) {

			_log.debug("modification in db: scenario_action_group group changes from {} to {}",
				otherScenarioActionGroup.group_uid(), scenarioActionGroup.group_uid());
			return false;
		}

		return true;
	}

	/**
	 * There is no size check here. Each new action that is linked from a scenario endpoint or
	 * group row must find a current action with the same _id and the same name and value. For
	 * example, if linked action 9 is missing from the current copy, the method returns false.
	 */
	private boolean compareActionList(List<Action> listNewActions, List<Action> listCurrentActions) {

		List<Action> listCurrentActionsCopy = new ArrayList<>(listCurrentActions);
		for (Action action : listNewActions) {

			// Unlinked actions are skipped entirely, so edits to them never flag the file.
			if (isEndpointAction(action) || isGroupAction(action)) {

				Action actionInListWithSameReference = getActionInListWithSameReference(
					listCurrentActionsCopy,
					action);

				if (actionInListWithSameReference == null) {

					_log.debug("modification in db: action ref. not found");
					return false;

				} else {

					if (haveSameContent(action, actionInListWithSameReference)) {

						listCurrentActionsCopy.remove(actionInListWithSameReference);

					} else {

						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Returns true if any endpoint row's action_uid equals the action's _id. A null snapshot
	 * returns false, so before the endpoint table's first delivery no action counts as
	 * endpoint-linked.
	 */
	private boolean isEndpointAction(Action action) {

		synchronized (_lockActionEndpoint) {	
			if (_scenarioActionEndpointList == null) { return false; }
			for (ScenarioActionEndpoint scenarioActionEndpoint : _scenarioActionEndpointList) {

				if (scenarioActionEndpoint.action_uid() == action._id()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same test against the group snapshot under its own lock, with the same null behaviour.
	 */
	private boolean isGroupAction(Action action) {

		synchronized (_lockActionGroup) {
			if (_scenarioActionGroupList == null) { return false; }
			for (ScenarioActionGroup scenarioActionGroup : _scenarioActionGroupList) {

				if (scenarioActionGroup.action_uid() == action._id()) {
					return true;
				}
			}
		}
		return false;
	}

	private Action getActionInListWithSameReference(List<Action> list, Action searchAction) {

		for (Action action : list) {

			if (action._id() == searchAction._id()) {
				return action;
			}
		}

		return null;
	}

	/**
	 * name is checked before value, using equals on the new action's fields. The first mismatch is
	 * logged as old to new and returns false.
	 */
	private boolean haveSameContent(Action action, Action otherAction) {

		if (!action.name().equals(otherAction.name())) {

			_log.debug("modification in db: action name changes from {} to {}",
				otherAction.name(), action.name());
			return false;
		}

		if (!action.value().equals(otherAction.value())) {

			_log.debug("modification in db: action value changes from {} to {}",
				otherAction.value(), action.value());
			return false;
		}

		return true;
	}
}
