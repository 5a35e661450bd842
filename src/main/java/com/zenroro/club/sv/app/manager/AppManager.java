/*
 * Holds app-wide state in one eagerly built instance: the list of live screens, fed by
 * AppContext's lifecycle hook, and the id of the current room, which is 0 before any set and after
 * clearCurrentRoom.
 */
package com.zenroro.club.sv.app.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open screens and the live room that is current.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<>();
    private int currentRoom;

    public static AppManager getInstance() {
        return instance;
    }

    public void register(Activity activity) {
        // A screen registered twice stays listed once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open screen but the one given. */
    public void finishAllExcept(Activity keep) {
        // Loops over a copy so that screens unregistering while others are finished cannot change
        // the list under the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != keep) {
                activity.finish();
            }
        }
    }

    public void setCurrentRoom(int roomId) {
        currentRoom = roomId;
    }

    public void clearCurrentRoom() {
        currentRoom = 0;
    }

    public int getCurrentRoom() {
        return currentRoom;
    }
}
