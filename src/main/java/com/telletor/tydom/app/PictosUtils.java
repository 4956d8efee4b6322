/*
 * Loads icon resources for each endpoint usage from nested Android typed arrays into static maps,
 * then answers lookups by usage key and picto name. The first lookup that finds its map unset runs
 * setPictosTable, which rebuilds all five usage maps together. The scenario map is loaded on its
 * own, on first use, by getPictosScenariosTable. Lookups through getPictoId,
 * getPictoIdFromAbsoluteValue and getPictoIdFromStepValue fall back to the first declared row of a
 * usage when the name is unknown, and to R.attr.rectangle when nothing resolves. List and command
 * rows are ordered resource ids, picked either by direct position or by a 0 to 100 value spread
 * over the row.
 */
package com.telletor.tydom.app;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PictosUtils {
    private static final Logger log = LoggerFactory.getLogger(PictosUtils.class);

    /**
     * Positions inside one picto row of a usage's table: the name string, the default picto attr,
     * the list row array and the command row array.
     */
    private static final int INDICE_PICTO_NAME = 0;
    private static final int INDICE_PICTO_DEFAULT = 1;
    private static final int INDICE_PICTO_LIST = 2;
    private static final int INDICE_PICTO_CMD = 3;

    /**
     * Positions in the two-element [label, picto name] array stored per usage in
     * _usagesDefaultValues.
     */
    private static final int INDICE_LABEL_DEFAULT = 0;
    private static final int INDICE_PICTO = 1;

    /**
     * Positions inside a list row, used by the fixed list getters.
     */
    private static final int INDICE_LIST_BACK = 0;
    private static final int INDICE_LIST_FRONT = 1;
    private static final int INDICE_LIST_FRONT_COLOR = 2;

    /**
     * Positions inside a command row, used by the fixed command getters.
     */
    private static final int INDICE_COMMAND_BACK_COLOR = 0;
    private static final int INDICE_COMMAND_FRONT_COLOR = 1;
    private static final int INDICE_COMMAND_FRONT_BIS_COLOR = 2;

    /**
     * Positions inside one usage entry of R.array.endpoints_params: the name, the default label,
     * the default picto name and the picto table array. INDICE_PICTO_CMD_BAR (4) is read from a
     * picto row instead, and only when that row has a fifth entry.
     */
    private static final int INDICE_USAGE_NAME = 0;
    private static final int INDICE_USAGE_LABEL = 1;
    private static final int INDICE_USAGE_PICTO = 2;
    private static final int INDICE_TABLE_PICTOS_TABLE = 3;
    private static final int INDICE_PICTO_CMD_BAR = 4;

    /**
     * The scenario name is read as a string; the white and black pictos are read as resource ids
     * from the same row.
     */
    private static final int INDICE_PICTO_SCENARIO_NAME = 0;
    private static final int INDICE_PICTO_SCENARIO_WHITE = 1;
    private static final int INDICE_PICTO_SCENARIO_BLACK = 2;

    /**
     * Null until setPictosTable runs, which assigns all five usage maps at its start. Each lazy
     * getter tests only its own map, but every test triggers the same full rebuild.
     */
    private static HashMap<String, String[]> _usagesDefaultValues;
    /**
     * Maps usage to picto name to default picto attr. The inner LinkedHashMap keeps resource
     * order, so "first" fallbacks pick the first declared picto.
     */
    private static HashMap<String, LinkedHashMap<String, Integer>> _pictosParamsTable;
    /**
     * Only usages whose picto table id is positive get an entry here and in _pictosCommandsTable.
     * For other usages the getters return null, and lookups end at R.attr.rectangle.
     */
    private static HashMap<String, LinkedHashMap<String, Integer[]>> _pictosListTable;
    private static HashMap<String, LinkedHashMap<String, Integer[]>> _pictosCommandsTable;
    /**
     * Maps usage to picto name to command-bar picto; the value is 0 for rows without a fifth
     * entry.
     */
    private static HashMap<String, LinkedHashMap<String, Integer>> _pictosCommandsBarTable;
    private static LinkedHashMap<String, Integer[]> _scenariosPictosTable;

    /**
     * Walks three levels of typed arrays: usages, then each usage's picto rows, then each row's
     * list and command arrays. Every TypedArray is recycled once the values it supplies have been
     * copied into the maps. If a usage name repeats, the later entry replaces the earlier one in
     * every map.
     */
    private static void setPictosTable(Context context) {
        _usagesDefaultValues = new HashMap<>();
        _pictosParamsTable = new HashMap<>();
        _pictosListTable = new HashMap<>();
        _pictosCommandsTable = new HashMap<>();
        _pictosCommandsBarTable = new HashMap<>();

        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.endpoints_params);

        for (int i = 0; i < typedArray.length(); i++) {
            // The default of 0 makes non-reference items fail the > 0 test, so they are skipped.
            int resource = typedArray.getResourceId(i, 0);
            if (resource > 0) {
                TypedArray endpointTypedArray = context.getResources().obtainTypedArray(resource);
                int[] tabIds = new int[endpointTypedArray.length()];
                for (int j = 0; j < endpointTypedArray.length(); j++) {
                    // A -1 entry marks a non-reference item. If the table position holds -1,
                    // tableResId fails the > 0 test below and the usage gets no list or command
                    // map.
                    tabIds[j] = endpointTypedArray.getResourceId(j, -1);
                }
                int tableResId = tabIds[INDICE_TABLE_PICTOS_TABLE];
                String usageName = endpointTypedArray.getString(INDICE_USAGE_NAME);
                // Read before the recycle on the next lines, because a recycled TypedArray can no
                // longer be read.
                String[] defaultFillLabelPicto = {endpointTypedArray.getString(INDICE_USAGE_LABEL), endpointTypedArray.getString(INDICE_USAGE_PICTO)};
                _usagesDefaultValues.put(usageName, defaultFillLabelPicto);
                endpointTypedArray.recycle();
                LinkedHashMap<String, Integer> pictosParamsTable = new LinkedHashMap<>();
                LinkedHashMap<String, Integer> pictosCommandsBarTable = new LinkedHashMap<>();
                // Params and bar maps are still stored below, empty when there is no table, so
                // getPictoId on such a usage hits its fallback and returns R.attr.rectangle.
                if (tableResId > 0) {
                    TypedArray typedTableArray = context.getResources().obtainTypedArray(tableResId);
                    LinkedHashMap<String, Integer[]> pictosListTable = new LinkedHashMap<>();
                    LinkedHashMap<String, Integer[]> pictosCommandTable = new LinkedHashMap<>();
                    for (int k = 0; k < typedTableArray.length(); k++) {
                        int resid = typedTableArray.getResourceId(k, 0);
                        if (resid > 0) {
                            TypedArray paramsTypedArray = context.getResources().obtainTypedArray(resid);
                            String pictoName = paramsTypedArray.getString(INDICE_PICTO_NAME);
                            int pictoId = paramsTypedArray.getResourceId(INDICE_PICTO_DEFAULT, 0);
                            // A four-entry row stores 0, so getCommandBarPictoId returns 0 for it,
                            // not R.attr.rectangle.
                            int pictoBarId = (paramsTypedArray.length() > INDICE_PICTO_CMD_BAR) ? paramsTypedArray.getResourceId(INDICE_PICTO_CMD_BAR, 0) : 0;
                            pictosParamsTable.put(pictoName, pictoId);
                            pictosCommandsBarTable.put(pictoName, pictoBarId);

                            int pictoListId = paramsTypedArray.getResourceId(INDICE_PICTO_LIST, 0);
                            TypedArray listTypedArray = context.getResources().obtainTypedArray(pictoListId);
                            Integer[] listParams = new Integer[listTypedArray.length()];
                            for (int l = 0; l < listTypedArray.length(); l++) {
                                // Non-reference items become -1, and getPictoIdFromAbsoluteValue
                                // returns that -1 unchanged.
                                listParams[l] = listTypedArray.getResourceId(l, -1);
                            }
                            pictosListTable.put(pictoName, listParams);
                            listTypedArray.recycle();

                            int pictoCmdId = paramsTypedArray.getResourceId(INDICE_PICTO_CMD, 0);
                            listTypedArray = context.getResources().obtainTypedArray(pictoCmdId);
                            Integer[] cmdParams = new Integer[listTypedArray.length()];
                            for (int l = 0; l < listTypedArray.length(); l++) {
                                cmdParams[l] = listTypedArray.getResourceId(l, -1);
                            }
                            pictosCommandTable.put(pictoName, cmdParams);
                            listTypedArray.recycle();

                            paramsTypedArray.recycle();
                        }
                    }
                    _pictosListTable.put(usageName, pictosListTable);
                    _pictosCommandsTable.put(usageName, pictosCommandTable);
                    typedTableArray.recycle();
                }

                _pictosParamsTable.put(usageName, pictosParamsTable);
                _pictosCommandsBarTable.put(usageName, pictosCommandsBarTable);
            }
        }
        typedArray.recycle();
    }

    /**
     * Returns row[index] for the named picto, or else row[index] of the first declared picto. A
     * null table, an empty table or an index beyond the row throws, and the result is
     * R.attr.rectangle.
     */
    private static int getPictoIdFromAbsoluteValue(HashMap<String, Integer[]> pictosTable, String pictoName, int index) {
        try {
            if (pictosTable.containsKey(pictoName)) {
                return pictosTable.get(pictoName)[index];
            }
            return pictosTable.get(pictosTable.keySet().toArray()[0])[index];
        } catch (Exception ignore) {
            return R.attr.rectangle;
        }
    }

    /**
     * Maps a 0 to 100 value onto a row. Rows of one or two entries act as off/on: 0 gives the
     * first entry, and anything else gives the second (the second is missing in a one-entry row,
     * so the result is R.attr.rectangle). In longer rows, position 2 serves 0, the last entry
     * serves 100, and positions 3 through length-2 serve the values in between.
     */
    private static int getPictoIdFromStepValue(HashMap<String, Integer[]> pictosTable, String pictoName, int index) {
        try {
            if (pictosTable.containsKey(pictoName)) {
                Integer[] liste = pictosTable.get(pictoName);
                if (liste.length <= 2) {
                    return (index == 0) ? liste[0] : liste[1];
                } else {
                    if (index == 0) {
                        return liste[2];
                    } else if (index == 100) {
                        return liste[liste.length - 1];
                    } else {
                        // A row of exactly 4 entries divides by zero here, so values between 0
                        // and 100 return R.attr.rectangle.
                        int step = 100 / (liste.length - 4);
                        // Example for a row of 9 entries: step = 100 / 5 = 20. A value of 50 gives
                        // 50 / 20 + 3 = 5, and a value of 99 gives 4 + 3 = 7. A value of 120 gives
                        // 9, which is beyond the row and returns R.attr.rectangle.
                        return liste[(index / step) + 3];
                    }
                }
            }
            // The fallback indexes the first row with the raw value, not the step mapping, so most
            // values between 0 and 100 land outside the row and return R.attr.rectangle.
            return pictosTable.get(pictosTable.keySet().toArray()[0])[index];
        } catch (Exception ignore) {
            return R.attr.rectangle;
        }
    }

    /**
     * These lazy getters return null for an unknown usage key. The callers then rely on their own
     * exception handling to reach R.attr.rectangle.
     */
    private static String[] getDefaultTable(Context context, String key) {
        if (_usagesDefaultValues == null) {
            setPictosTable(context);
        }
        return _usagesDefaultValues.get(key);
    }

    private static LinkedHashMap<String, Integer[]> getPictosListTable(Context context, String key) {
        if (_pictosListTable == null) {
            setPictosTable(context);
        }
        return _pictosListTable.get(key);
    }

    private static LinkedHashMap<String, Integer[]> getPictosCmdTable(Context context, String key) {
        if (_pictosCommandsTable == null) {
            setPictosTable(context);
        }
        return _pictosCommandsTable.get(key);
    }

    private static LinkedHashMap<String, Integer> getPictosCmdBarTable(Context context, String key) {
        if (_pictosCommandsBarTable == null) {
            setPictosTable(context);
        }
        return _pictosCommandsBarTable.get(key);
    }

    /**
     * Returns the picto attr stored for name under usage key. If the name is missing, it returns
     * the usage's first declared picto.
     */
    public static int getPictoId(Context context, String key, String name) {
        try {
            if (_pictosParamsTable == null) {
                setPictosTable(context);
            }
            if (_pictosParamsTable.containsKey(key) && _pictosParamsTable.get(key).containsKey(name)) {
                return _pictosParamsTable.get(key).get(name);
            }
        } catch (Exception ignore) {
        }
        try {
            // An unknown key makes get() return null, which throws NullPointerException; an empty
            // map throws ArrayIndexOutOfBoundsException, which is an IndexOutOfBoundsException.
            // Both return R.attr.rectangle.
            return (Integer) _pictosParamsTable.get(key).values().toArray()[0];
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            return R.attr.rectangle;
        }
    }

    /**
     * Reverse lookup: returns the first name, in resource order, whose picto attr equals id. It
     * returns "" when the key or the id is unknown.
     */
    public static String getPictoName(Context context, String key, int id) {
        try {
            if (_pictosParamsTable == null) {
                setPictosTable(context);
            }

            if (_pictosParamsTable.containsKey(key)) {
                for (Map.Entry<String, Integer> entry : _pictosParamsTable.get(key).entrySet()) {
                    // The Integer value is unboxed, so this compares numeric values, not
                    // references.
                    if (entry.getValue() == id) {
                        return entry.getKey();
                    }
                }
            }
        } catch (NullPointerException ignore) {
        }
        return "";
    }

    public static String getDefaultPictoName(Context context, String label) {
        try {
            String[] defaultTable = getDefaultTable(context, label);
            if (defaultTable != null) {
                return defaultTable[INDICE_PICTO];
            }
        } catch (NullPointerException ignore) {
        }
        // Falls back to the resource entry name of R.attr.rectangle, so the result is always a
        // name string.
        return context.getResources().getResourceEntryName(R.attr.rectangle);
    }

    public static int getDefaultPictoId(Context context, String label) {
        // If the usage's default picto name is not among its rows, getPictoId returns the usage's
        // first picto.
        return getPictoId(context, label, getDefaultPictoName(context, label));
    }

    public static int getListFrontPictoId(Context context, String key, String pictoName) {
        return getPictoIdFromAbsoluteValue(getPictosListTable(context, key), pictoName, INDICE_LIST_FRONT);
    }

    public static int getListFrontColorPictoId(Context context, String key, String pictoName) {
        return getPictoIdFromAbsoluteValue(getPictosListTable(context, key), pictoName, INDICE_LIST_FRONT_COLOR);
    }

    public static int getListBackPictoId(Context context, String key, String pictoName) {
        return getPictoIdFromAbsoluteValue(getPictosListTable(context, key), pictoName, INDICE_LIST_BACK);
    }

    public static int getCommandFrontColorPictoId(Context context, String key, String pictoName) {
        return getPictoIdFromAbsoluteValue(getPictosCmdTable(context, key), pictoName, INDICE_COMMAND_FRONT_COLOR);
    }

    public static int getCommandBackColorPictoId(Context context, String key, String pictoName) {
        return getPictoIdFromAbsoluteValue(getPictosCmdTable(context, key), pictoName, INDICE_COMMAND_BACK_COLOR);
    }

    public static int getCommandFrontBisColorPictoId(Context context, String key, String pictoName) {
        LinkedHashMap<String, Integer[]> table = getPictosCmdTable(context, key);
        int frontBis = getPictoIdFromAbsoluteValue(table, pictoName, INDICE_COMMAND_FRONT_BIS_COLOR);
        // A row too short for the third command entry yields R.attr.rectangle, so the front colour
        // at position 1 is used instead.
        if (frontBis == R.attr.rectangle)
            return getPictoIdFromAbsoluteValue(table, pictoName, INDICE_COMMAND_FRONT_COLOR);
        return frontBis;
    }

    public static int getCommandBarPictoId(Context context, String key, String pictoName) {
        HashMap<String, Integer> table = getPictosCmdBarTable(context, key);
        try {
            // An unknown usage leaves table null, and the resulting exception returns
            // R.attr.rectangle. A known usage with an unknown name also returns R.attr.rectangle.
            return table.containsKey(pictoName) ? table.get(pictoName) : R.attr.rectangle;
        } catch (Exception ignore) {
            return R.attr.rectangle;
        }
    }

    public static int getCommandPictoIdFromAbsoluteValue(Context context, String key, String pictoName, int index) {
        return getPictoIdFromAbsoluteValue(getPictosCmdTable(context, key), pictoName, index);
    }

    public static int getCommandPictoIdFromStepValue(Context context, String key, String pictoName, int index) {
        return getPictoIdFromStepValue(getPictosCmdTable(context, key), pictoName, index);
    }

    public static int getListPictoIdFromAbsoluteValue(Context context, String key, String pictoName, int index) {
        return getPictoIdFromAbsoluteValue(getPictosListTable(context, key), pictoName, index);
    }

    public static int getListPictoIdFromStepValue(Context context, String key, String pictoName, int index) {
        return getPictoIdFromStepValue(getPictosListTable(context, key), pictoName, index);
    }

    /**
     * Collects the usage's picto attrs, in resource order, that AppUtils.isAttrResourceValid
     * accepts. An unknown label makes map null, and the caught exception yields an empty list.
     */
    public static ArrayList<Integer> getPictoListUsage(Context context, String label) {
        ArrayList<Integer> tabId = new ArrayList<>();
        if (_pictosParamsTable == null) {
            setPictosTable(context);
        }
        HashMap<String, Integer> map = _pictosParamsTable.get(label);
        try {
            for (int mapId : map.values()) {
                if (AppUtils.isAttrResourceValid(context, mapId)) {
                    tabId.add(mapId);
                }
            }
        } catch (Exception ignore) {
        }
        return tabId;
    }

    public static String getDefaultScenarioPicto(Context context) {
        try {
            HashMap<String, Integer[]> scenariosTable = getPictosScenariosTable(context);
            if (scenariosTable != null) {
                // The first scenario in resource order is the default.
                return (String) scenariosTable.keySet().toArray()[0];
            }
        } catch (NullPointerException ignore) {
        }
        return context.getResources().getResourceEntryName(R.attr.rectangle);
    }

    /**
     * Keeps each scenario name whose row entry at position 0, read as a resource id, passes
     * AppUtils.isAttrResourceValid. An exception stops the loop and returns the names gathered so
     * far.
     */
    public static ArrayList<String> getPictoListScenario(Context context) {
        ArrayList<String> tabNames = new ArrayList<>();
        HashMap<String, Integer[]> scenariosTable = getPictosScenariosTable(context);

        try {
            for (String name : scenariosTable.keySet()) {
                int id = scenariosTable.get(name)[0];
                if (AppUtils.isAttrResourceValid(context, id)) {
                    tabNames.add(name);
                }
            }
        } catch (Exception ignore) {
        }
        return tabNames;
    }

    /**
     * Built once, on first call, from R.array.list_pictos_scenarios, and then returned as the same
     * shared map.
     */
    public static LinkedHashMap<String, Integer[]> getPictosScenariosTable(Context context) {
        if (_scenariosPictosTable == null) {
            _scenariosPictosTable = new LinkedHashMap<>();
            TypedArray typedArray = context.getResources().obtainTypedArray(R.array.list_pictos_scenarios);
            for (int i = 0; i < typedArray.length(); i++) {
                int resId = typedArray.getResourceId(i, 0);
                if (resId > 0) {
                    // Each row is read twice: as strings for its name, and as a typed array for
                    // its resource ids (-1 for non-references).
                    String[] itemTable = context.getResources().getStringArray(resId);

                    TypedArray rowTypedArray = context.getResources().obtainTypedArray(resId);
                    Integer[] paramsTable = new Integer[rowTypedArray.length()];
                    for (int j = 0; j < rowTypedArray.length(); j++) {
                        paramsTable[j] = rowTypedArray.getResourceId(j, -1);
                    }

                    // A repeated name replaces the earlier row's ids but keeps the earlier
                    // insertion position.
                    _scenariosPictosTable.put(itemTable[INDICE_PICTO_SCENARIO_NAME], paramsTable);
                    rowTypedArray.recycle();
                }
            }
            typedArray.recycle();
        }
        return _scenariosPictosTable;
    }

    /**
     * Returns the black picto id at position 2 of the scenario row, or 0 when the name is unknown.
     */
    public static int getScenarioBlackPictoId(Context context, String key) {
        HashMap<String, Integer[]> scenariosTable = getPictosScenariosTable(context);
        if (scenariosTable.containsKey(key)) {
            return scenariosTable.get(key)[INDICE_PICTO_SCENARIO_BLACK];
        }
        return 0;
    }

    /**
     * Returns the white picto id at position 1 of the scenario row, or 0 when the name is unknown.
     */
    public static int getScenarioWhitePictoId(Context context, String key) {
        HashMap<String, Integer[]> scenariosTable = getPictosScenariosTable(context);
        if (scenariosTable.containsKey(key)) {
            return scenariosTable.get(key)[INDICE_PICTO_SCENARIO_WHITE];
        }
        return 0;
    }

}
