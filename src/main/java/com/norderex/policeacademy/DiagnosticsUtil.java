/*
 * Collects device and app details for analytics, sends custom events through the Answers API, and
 * reads and writes boolean tutorial flags. collectDeviceInfo stamps its map with formatTimestamp,
 * and when gathering fails it reports the failure through reportEvent. The two tutorial methods
 * share the private "tutorialPrefs" preferences file, so a flag written by one is read by the
 * other.
 */
package com.norderex.policeacademy;

import android.content.Context;
import android.os.Build;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class DiagnosticsUtil {
    /**
     * Formats in UTC as year-month-day, a literal T, 24-hour time and a literal Z; a null date
     * yields an empty string instead of throwing.
     */
    static String formatTimestamp (Date datestamp) {
        String formatted = "";

        if (datestamp != null) {
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // The Z in the pattern is quoted text, not a zone field, so this UTC setting is what
            // makes the suffix accurate; without it local time would be printed followed by Z.
            isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            formatted = isoFormat.format(datestamp);
        }

        return formatted;
    }

    /**
     * The Build fields are always tried, and APP_VERSION only when a context is given. If any step
     * throws, the keys already put are kept and the failure goes out as its own event, so the
     * returned map can be partial.
     */
    static HashMap<String, Object> collectDeviceInfo (Context mContext) {
        HashMap<String, Object> metadata = new HashMap<>();
        try {
            metadata.put("OS", "ANDROID: " + Build.VERSION.RELEASE);
            metadata.put("MANUFACTURER", Build.MANUFACTURER);
            metadata.put("DEVICE", Build.DEVICE);
            metadata.put("BRAND", Build.BRAND);
            metadata.put("MODEL", Build.MODEL);
            metadata.put("PRODUCT", Build.PRODUCT);

            if(mContext != null)
                metadata.put("APP_VERSION", mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);

            // Stored as a String rather than a Date, because reportEvent only passes on String and
            // Number values.
            metadata.put("TIMESTAMP", DiagnosticsUtil.formatTimestamp(new GregorianCalendar().getTime()));
        } catch (Exception e) {
            HashMap<String, Object> errMetadata = new HashMap<>();
            String msg = "";
            if(e.getMessage() != null) {
                msg = e.getMessage();
                errMetadata.put("message", msg);
            }
            if(e.getCause() != null)
                errMetadata.put("cause", e.getCause().toString());
            errMetadata.put("stacktrace", e.getStackTrace()[0].toString());
            DiagnosticsUtil.reportEvent("error gathering data: " + msg, errMetadata);
            e.printStackTrace();
        }

        return metadata;
    }

    /**
     * apply() writes in the background, and an immediate read through getTutorialPref still sees
     * the new value.
     */
    public static void setTutorialPref (Context context, String key, boolean value) {
        context.getSharedPreferences("tutorialPrefs", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    static void reportEvent (String message, HashMap<String, Object> metadata) {
        CustomEvent crashlyticsLog = new CustomEvent(message);
        // Values that are neither String nor Number, such as a Boolean, are skipped without any
        // notice.
        for(Map.Entry<String, Object> entry : metadata.entrySet()) {
            if(entry.getValue() instanceof String)
                crashlyticsLog.putCustomAttribute(entry.getKey(), (String) entry.getValue());
            else if (entry.getValue() instanceof Number)
                crashlyticsLog.putCustomAttribute(entry.getKey(), (Number) entry.getValue());
        }
        Answers.getInstance().logCustom(crashlyticsLog);
    }

    // unset keys default to true
    public static boolean getTutorialPref (Context context, String key) {
        return context.getSharedPreferences("tutorialPrefs", Context.MODE_PRIVATE).getBoolean(key, true);
    }
}
