package com.galmera.sdk.gameplus.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class JsonUtils {
    /** [{"key": item}, ...], one object for each item of the list. */
    public static String getJsonFromList(String key, List<String> list) {
        JSONArray array = new JSONArray();
        try {
            for (String item : list) {
                // Each item gets its own object: key "a" with list [x, y] gives
                // [{"a":"x"},{"a":"y"}]. A null item gives {}.
                array.put(new JSONObject().put(key, item));
            }
        } catch (JSONException e) {
            // put fails only for a null key
        }
        return array.toString();
    }

    /** The value of key in a JSON object, as text (JSON text for a nested value); null if absent. */
    public static String getValue(String json, String key) {
        if (json == null)
            return null;
        try {
            JSONObject object = new JSONObject(json);
            // getString turns numbers and booleans into text, e.g. 0 gives "0".
            return object.has(key) ? object.getString(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The members of a JSON object as texts (nested values as JSON text); empty if it isn't one. */
    public static HashMap<String, String> getMapFromJsonString(String json) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (json == null)
            return map;
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Because getString coerces, {"code":0} maps code to "0", which is what Http
                // compares against.
                map.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            // A partial map is never returned: any parse error leaves it empty.
            map.clear();
        }
        return map;
    }
}
