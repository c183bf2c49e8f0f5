package com.garvevik.navy;

import android.app.Application;

/**
 * The application, reachable from parts that have no Context of their own.
 */
public class AndromoApplication extends Application {

    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
