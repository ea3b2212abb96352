package com.dorratra.utils;

import com.dorratra.interfaces.Task;

import java.util.HashMap;

/**
 * Registry of screens by their simple class name. A newer instance replaces an older one of the
 * same name, so a lookup always reaches the screen registered last.
 */
public class Util {
    private static final HashMap<String, Task> activities = new HashMap<String, Task>();

    public static synchronized void addActivity(Task activity) {
        // Keys are simple names, so classes with the same simple name in different packages
        // replace each other.
        activities.put(activity.getClass().getSimpleName(), activity);
    }

    /**
     * All three methods lock the class, so threads see the map in a consistent state.
     */
    public static synchronized Task getActivityByName(String name) {
        return activities.get(name);
    }

    // clears the whole registry
    public static synchronized void removeActivity() {
        activities.clear();
    }
}
