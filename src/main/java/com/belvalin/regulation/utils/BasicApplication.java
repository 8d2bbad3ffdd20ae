/*
 * Holds a static reference to the running Application, set in onCreate, so code without a Context
 * (such as the Glide module) can reach it; getInstance returns null until onCreate runs.
 */
package com.belvalin.regulation.utils;

import android.app.Application;

public class BasicApplication extends Application {

    private static BasicApplication baseApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        baseApplication = this;
    }

    public static BasicApplication getInstance() {
        return baseApplication;
    }
}
