// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Holds the application and the activities that are open, for the other helpers. */
public class ZsxApplicationManager {
    private static Application application;
    private static final List<Activity> activities = new ArrayList<>();

    public static Application getApplication() {
        return application;
    }

    /** The open activities, oldest first. */
    public static List<Activity> getActivities() {
        return activities;
    }

    public static Builder builder(Application app) {
        return new Builder(app);
    }

    public static class Builder {
        private final Application app;

        Builder(Application app) {
            this.app = app;
        }

        public Builder setLogDebug(boolean debug) {
            return this;
        }

        public Builder setMonitorNet(boolean monitor) {
            return this;
        }

        public void build() {
            application = app;
            activities.clear();
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity a, Bundle b) { activities.add(a); }
                @Override public void onActivityDestroyed(Activity a) { activities.remove(a); }
                @Override public void onActivityStarted(Activity a) { }
                @Override public void onActivityResumed(Activity a) { }
                @Override public void onActivityPaused(Activity a) { }
                @Override public void onActivityStopped(Activity a) { }
                @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            });
        }
    }
}
