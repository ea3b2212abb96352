package com.dorratra.interfaces;

import java.util.HashMap;

/**
 * A screen that other screens reach through Util.getActivityByName and drive with numbered steps.
 * The data map may be null.
 */
public interface Task {
    /**
     * Each implementation gives its own meaning to each step number; callers pass only the number
     * and the map.
     */
    void onRefresh(int step, HashMap<String, Object> data);
}
