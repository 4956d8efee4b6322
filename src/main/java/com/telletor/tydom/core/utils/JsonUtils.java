/*
 * Compares, searches, copies and merges org.json arrays of objects, using key-by-key equality as
 * the base test. isEquals backs both isIncludedIn and the object form of remove. merge chains
 * these methods, replacing objects in a copy of the first array by a unique key. Several methods
 * return the caller's own array rather than a copy.
 */
package com.telletor.tydom.core.utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonUtils
{
    /**
     * This is a compile-time false, so the logging blocks in merge never run unless the value is
     * changed.
     */
    private static final boolean DEBUG = false;

    private static Logger log = LoggerFactory.getLogger(JsonUtils.class);

    /**
     * Check if two JSON objects are the same objects (same keys + same values)
     * @param obj1 The first object
     * @param obj2 The second object
     * @return true if equals, false otherwise
     */
    public static boolean isEquals(JSONObject obj1, JSONObject obj2)
        throws JSONException
    {
        Iterator<String> iter1 = obj1.keys();
        while (iter1.hasNext())
        {
            String key = iter1.next();

            // One object has not the key.
            if (!obj2.has(key))
                return false;

            // Values of the key are not the same.
            if (!obj1.get(key).equals(obj2.get(key)))
                return false;
        }

        // The second pass catches keys that only obj2 has: {a:1} compared with {a:1,b:2} passes
        // the first loop but fails here.
        Iterator<String> iter2 = obj2.keys();
        while (iter2.hasNext())
        {
            String key = iter2.next();

            // One object has not the key.
            if (!obj1.has(key))
                return false;

            // Values of the key are not the same.
            if (!obj2.get(key).equals(obj1.get(key)))
                return false;
        }

        return true;
    }

    public static boolean isIncludedIn(JSONArray jsonArrayA, JSONArray jsonArrayB)
        throws JSONException
    {
        // A null B counts as included, even when A is also null. A null A with any non-null B is
        // not included.
        if (jsonArrayB == null)
            return true;
        if (jsonArrayA == null)
            return false;
        // Each object of B needs some equal object in A, found by a linear scan, so an empty B
        // gives true. An element that is not an object makes getJSONObject throw.
        for (int i = 0; i < jsonArrayB.length(); i++)
        {
            JSONObject objIter = jsonArrayB.getJSONObject(i);
            boolean isFound = false;
            for (int j = 0; j < jsonArrayA.length(); j++)
            {
                if (isEquals(jsonArrayA.getJSONObject(j), objIter))
                {
                    isFound = true;
                    break;
                }
            }
            if (!isFound)
                return false;
        }
        return true;
    }

    public static JSONArray remove(JSONArray jsonArray, int elem)
        throws JSONException
    {
        // An out-of-range index returns the same array, not a copy.
        if (elem < 0)
            return jsonArray;
        if (jsonArray.length() <= elem)
            return jsonArray;

        JSONArray newJsonArray = new JSONArray();

        for (int i = 0; i < jsonArray.length(); i++)
        {
            if (i == elem)
                continue;

            newJsonArray.put(jsonArray.get(i));
        }

        return newJsonArray;
    }


    public static JSONArray remove(JSONArray jsonArray, JSONObject obj)
        throws JSONException
    {
        // A null obj returns the same array. Otherwise every element equal to obj is dropped, not
        // just the first one.
        if (obj == null)
            return jsonArray;
        JSONArray newJsonArray = new JSONArray();

        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject currObj = jsonArray.getJSONObject(i);

            if (isEquals(currObj, obj))
                continue;

            newJsonArray.put(currObj);
        }

        return newJsonArray;
    }

    public static JSONObject getObjectWithTag(JSONArray jsonArray, String tag, Object obj)
        throws JSONException
    {
        // Returns the first object whose tag value equals obj, or null if none matches. obj must
        // have the same type as the stored value for equals to match.
        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject currObj = jsonArray.getJSONObject(i);

            if (!currObj.has(tag))
                continue;

            if (currObj.get(tag).equals(obj))
                return currObj;
        }
        return null;
    }

    public static JSONArray copyArray(JSONArray jsonArrayA)
            throws JSONException
    {
        // This is a shallow copy: the new array holds the same element references as the original.
        JSONArray res = new JSONArray();
        for (int i = 0; i < jsonArrayA.length(); i++) {
            res.put(jsonArrayA.get(i));
        }
        return res;
    }


    /**
     * Merge A and B JSONArray in one JSONArraY
     * @param uniqueTag The tag that must be unique for each JSONObject.
     */
    public static JSONArray merge(JSONArray jsonArrayA, JSONArray jsonArrayB, String uniqueTag)
        throws JSONException
    {
        if (DEBUG)
        {
            log.info("**************** MERGE ****************");
            log.info("-- JSON ARRAY A");
            log.info(jsonArrayA.toString());
            log.info("-- JSON ARRAY B");
            log.info(jsonArrayB.toString());
            log.info("***************************************");
        }

        // A null A returns B unchanged. When B is null, or all of B already appears in A, A itself
        // is returned without copying.
        if (jsonArrayA == null)
            return jsonArrayB;
        if (isIncludedIn(jsonArrayA, jsonArrayB))
            return jsonArrayA;

        JSONArray newJsonArray = JsonUtils.copyArray(jsonArrayA);
        for (int i = 0; i < jsonArrayB.length(); i++)
        {
            JSONObject objIter = jsonArrayB.getJSONObject(i);
            // Objects in B that lack uniqueTag are skipped and never reach the result.
            if (!objIter.has(uniqueTag))
                continue;

            // Remove object with the same tag.
            JSONObject target = getObjectWithTag(newJsonArray, uniqueTag, objIter.get(uniqueTag));
            // A null target leaves the array unchanged. The replacement is appended, so a replaced
            // object moves to the end: A=[{id:1},{id:2,v:b}] and B=[{id:2,v:c}] give
            // [{id:1},{id:2,v:c}].
            newJsonArray = remove(newJsonArray, target);

            newJsonArray.put(objIter);
        }

        if (DEBUG)
        {
            log.info("-- RESULT");
            log.info(newJsonArray.toString());
            log.info("***************************************");
        }

        return newJsonArray;
    }
}
