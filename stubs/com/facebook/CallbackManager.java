// Stand-in for the Facebook SDK's CallbackManager (facebook-core is not rebuilt): routes an activity result
// to the callback registered for its request code; as no Facebook dialog ever runs, the callback hears onCancel.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    private final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(int requestCode, FacebookCallback<?> callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<?> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        // Always cancelled, whatever resultCode says, unlike the SDK.
        callback.onCancel();
        return true;
    }
}
