/*
 * Keeps one process-wide manager that holds the application context and a table of pending
 * requests keyed by an increasing int id. A request first filters out granted permissions, then
 * stores its options and listener under a new id and starts PermissionActivity with that id as an
 * extra. Package code reads a pending request with get and drops it with remove. Entries stay in
 * the table until remove is called.
 */
package com.ixriza.sdk.component.permission;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions as Android asks them: through an activity (PermissionActivity, a
 * transparent one started for the request, so any context will do), whose
 * onRequestPermissionsResult answers the listener. Permissions already granted are not asked
 * for; when all are, the listener hears onGranted at once.
 */
public class PermissionManager {

    /**
     * Created on the first getInstance call; the context passed on later calls is ignored.
     */
    private static PermissionManager instance;

    private final Context context;
    private final Map<Integer, Request> requests = new HashMap<>();
    /**
     * Pre-incremented before each store, so the first id is 1.
     */
    private int lastId;

    static class Request {
        final PermissionRequestOptions options;
        final OnPermissionResultListener listener;

        Request(PermissionRequestOptions options, OnPermissionResultListener listener) {
            this.options = options;
            this.listener = listener;
        }
    }

    private PermissionManager(Context context) {
        // Keeps the application context, so the singleton never holds an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized PermissionManager getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionManager(context);
        }
        return instance;
    }

    public void request(String[] permissions, OnPermissionResultListener listener) {
        request(new PermissionRequestOptions.Builder().setPermissions(permissions).build(), listener);
    }

    public synchronized void request(PermissionRequestOptions options, OnPermissionResultListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : options.permissions) {
            if (!PermissionUtil.isPermissionGranted(context, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Called on the caller's thread while the manager's lock is held, and nothing is
            // stored.
            listener.onGranted();
            return;
        }
        // Overwrites the caller's options object. For example, asking for CAMERA and RECORD_AUDIO
        // with CAMERA granted stores options holding only RECORD_AUDIO.
        options.permissions = missing.toArray(new String[0]);
        requests.put(++lastId, new Request(options, listener));
        // FLAG_ACTIVITY_NEW_TASK is needed because the context is not an activity.
        context.startActivity(new Intent(context, PermissionActivity.class)
                .putExtra(PermissionActivity.EXTRA_REQUEST_ID, lastId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    synchronized Request get(int id) {
        return requests.get(id);
    }

    /**
     * Returns null for an id that is unknown or already removed.
     */
    synchronized Request remove(int id) {
        return requests.remove(id);
    }
}
