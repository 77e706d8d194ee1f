// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.utils;

import org.json.JSONObject;

import java.util.Map;

public class _Maps {

    /** The map as a JSON object; its toString() is the JSON text. */
    public static JSONObject toJson(Map<?, ?> map) {
        return map == null ? new JSONObject() : new JSONObject(map);
    }
}
