/*
 * Sets up process-wide state when the app starts: a static handle to itself, screen measurements,
 * the stored session, and a lifecycle hook that records every screen in AppManager. Other code
 * reaches the context through getContext, so anything that reads it must run after onCreate has
 * stored instance.
 */
package com.zenroro.club.sv.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zenroro.club.sv.app.manager.AppManager;
import com.zenroro.club.sv.common.session.AppSession;
import com.zenroro.club.sv.utils.DisplayUtils;

/**
 * The application: holds the app context and sets up what the screens read (screen size, the
 * signed-in session, the list of open screens).
 */
public class AppContext extends Application {
    private static AppContext instance;

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the init calls, since AppSession.getInstance and ApiUrls read the context
        // through getContext.
        instance = this;
        DisplayUtils.init(this);
        AppSession.init(this);
        // Only creation and destruction matter here: they keep AppManager's list equal to the
        // screens alive, which finishAllExcept relies on.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppManager.getInstance().register(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                AppManager.getInstance().unregister(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
