/*
 * Static helpers that convert between JSON text and maps, org.json objects or Gson-mapped classes.
 * Failures that a method catches are logged at warning level and turned into an empty string or
 * null, so callers must check for those values.
 */
package com.zenvetro.aliancashinobih5.gp;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static final String TAG = "JsonUtils";

    public static String toJson(HashMap<String, String> params) {
        JSONObject jsonObj = null;
        try {
            // An empty map gives the text {}, so an empty string here means the constructor threw.
            jsonObj = new JSONObject(params);
        } catch (Exception e) {
            Log.w(TAG, e.getLocalizedMessage());
        }
        if (jsonObj != null) {
            return jsonObj.toString();
        }
        return "";
    }

    /**
     * Only JsonSyntaxException is caught. With Gson, null or empty input also returns null.
     */
    public static <T> T fromJson(String str, Class<T> classOfT) {
        try {
            return new Gson().fromJson(str, classOfT);
        } catch (JsonSyntaxException e) {
            Log.w(TAG, e.getLocalizedMessage());
            return null;
        }
    }

    public static String toJson(Object object) {
        try {
            // A new Gson instance is built on every call. Any exception gives an empty string.
            return new Gson().toJson(object);
        } catch (Exception e) {
            Log.w(TAG, e.getLocalizedMessage());
            return "";
        }
    }

    public static JSONObject fromJson(String params) {
        try {
            // Malformed text, or text whose top level is an array rather than an object, makes
            // this return null.
            return new JSONObject(params);
        } catch (JSONException e) {
            Log.w(TAG, e.getLocalizedMessage());
            return null;
        }
    }
}
