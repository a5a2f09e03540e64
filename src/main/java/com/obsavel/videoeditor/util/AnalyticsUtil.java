/*
 * Turns a JSON object's top-level fields into a string map and logs it as one analytics event
 * through the application instance.
 */
package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnalyticsUtil {

    /** Logs an event with the JSON's fields as its parameters. */
    public static void trackEvent(String event, JSONObject params) {
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns every value into text, so nested objects or arrays arrive as
                // their JSON text; null params give an empty map and the event is still logged.
                map.put(key, params.optString(key));
            }
        }
        AnalyticsEvents.logEventWithParams(VideoEditorApplication.getInstance(), event, map);
    }
}
