/*
 * Keeps, for each endpoint id, the time and value of the last recorded update. Both checks then
 * report whether the endpoint's current state still matches that value inside a 20-second window.
 * updateRefreshList stores one {timestamp -> value} map per endpoint. checkNeedRefresh and
 * checkNeedRefreshForHvac read that entry and drop it once it is stale or no longer matches. Each
 * method returns the same map instance it was given.
 */
package com.telletor.tydom.app;

import android.util.Pair;

import com.telletor.tydom.app.heating.HeatingItem;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.HashMap;
import java.util.Map;

public class RefreshEndpointTabletUtils {
    /**
     * Window length in milliseconds, compared with System.currentTimeMillis(). It is shared by
     * both checks.
     */
    private static long TIME_TO_REFRESH_VALUE = 20000; //20s

    public static Pair<Boolean, HashMap<Long, HashMap<Long, Double>>> checkNeedRefresh(HashMap<Long, HashMap<Long, Double>> refreshTabEndpoints, IControllable controllable, long endpointId) {
        //true while the stored entry is less than 20 seconds old and its value equals the current one; otherwise the entry is dropped
        if (refreshTabEndpoints != null && refreshTabEndpoints.containsKey(endpointId)) {
            Map<Long, Double> refreshTimeMap = refreshTabEndpoints.get(endpointId);
            if (refreshTimeMap != null) {
                // Only the first entry is read, and updateRefreshList always stores exactly one.
                // An empty inner map would make next() throw NoSuchElementException.
                Map.Entry<Long, Double> lastUpdateStateEntry = refreshTimeMap.entrySet().iterator().next();
                Long lastUpdateTime = lastUpdateStateEntry.getKey();

                // Example: a value recorded at time 1000 is checked against the current state
                // until 21000; at 21000 or later the entry is removed and false is returned.
                if (lastUpdateTime + TIME_TO_REFRESH_VALUE > System.currentTimeMillis()) {
                    // The boxed Double comparison is exact, so a value that differs by any
                    // fraction counts as a mismatch and removes the entry.
                    if (lastUpdateStateEntry.getValue().equals(controllable.getValue())) {
                        return new Pair<>(true, refreshTabEndpoints);
                    } else {
                        if (refreshTabEndpoints != null && refreshTabEndpoints.containsKey(endpointId)) {
                            refreshTabEndpoints.remove(endpointId);
                        }
                    }
                } else {
                    if (refreshTabEndpoints != null && refreshTabEndpoints.containsKey(endpointId)) {
                        refreshTabEndpoints.remove(endpointId);
                    }
                }
            }
        }
        return new Pair<>(false, refreshTabEndpoints);
    }

    /**
     * Replaces any earlier entry for the endpoint with a new single-entry map holding the current
     * time. refreshTabEndpoints must be non-null.
     */
    public static HashMap<Long, HashMap<Long, Double>> updateRefreshList(HashMap<Long, HashMap<Long, Double>> refreshTabEndpoints, long endpointId, double newValue) {
        HashMap<Long, Double> refreshTimeMap = new HashMap<>();
        refreshTimeMap.put(System.currentTimeMillis(), newValue);
        refreshTabEndpoints.put(endpointId, refreshTimeMap);
        return refreshTabEndpoints;
    }


    /**
     * Same check as checkNeedRefresh, except that for thermic-level types it compares the thermic
     * level state's ordinal instead of getValue(). A value recorded for those types must therefore
     * be that ordinal for the check to match.
     */
    public static Pair<Boolean, HashMap<Long, HashMap<Long, Double>>> checkNeedRefreshForHvac(HashMap<Long, HashMap<Long, Double>> refreshTabEndpoints, IControllable controllable, long endpointId) {
        //true while the stored entry is less than 20 seconds old and its value equals the current one; otherwise the entry is dropped
        if (refreshTabEndpoints != null && refreshTabEndpoints.containsKey(endpointId)) {
            Map<Long, Double> refreshTimeMap = refreshTabEndpoints.get(endpointId);
            if (refreshTimeMap != null) {
                Map.Entry<Long, Double> lastUpdateStateEntry = refreshTimeMap.entrySet().iterator().next();
                Long lastUpdateTime = lastUpdateStateEntry.getKey();

                if (lastUpdateTime + TIME_TO_REFRESH_VALUE > System.currentTimeMillis()) {
                    double value = controllable.getValue();
                    // Anything that is neither thermic-level type compares the plain value. A
                    // thermic-level controllable that is not an AppEndpoint is cast to AppGroup.
                    // For example, an ordinal of 2 becomes 2.0 and matches only a stored 2.0.
                    double hvacValue = (AppHvacEndpointUtils.HvacType.thermicLevel.toString().equals(controllable.getType()) || HeatingItem.HeatingItemType.level.toString().equals(controllable.getType()))
                        ? controllable instanceof AppEndpoint ? ((AppEndpoint) controllable).getHvacThermicLevelState().ordinal()
                        : ((AppGroup) controllable).getHvacThermicLevelState().ordinal()
                        : value;
                    if (lastUpdateStateEntry.getValue().equals(hvacValue)) {
                        return new Pair<>(true, refreshTabEndpoints);
                    } else {

                        if (refreshTabEndpoints != null && refreshTabEndpoints.containsKey(endpointId)) {
                            refreshTabEndpoints.remove(endpointId);
                        }
                    }
                } else {
                    if (refreshTabEndpoints != null && refreshTabEndpoints.containsKey(endpointId)) {
                        refreshTabEndpoints.remove(endpointId);
                    }
                }
            }
        }
        return new Pair<>(false, refreshTabEndpoints);
    }
}
