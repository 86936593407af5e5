/*
 * Unlike the real Fabric, this starts no kit and sends nothing: it logs "set up" and each kit's
 * simple class name.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric, which is not served: it sends nothing and only logs which kits were set up.
 */
public class Fabric {
    public static void with(Context context, Object... kits) {
        for (Object kit : kits)
            Log.i("Fabric", "set up " + kit.getClass().getSimpleName());
    }
}
