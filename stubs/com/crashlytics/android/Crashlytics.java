package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit, which is not served: it collects and sends no crash reports.
 */
public class Crashlytics {
}
