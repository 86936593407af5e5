/*
 * Tests DiagnosticsUtil through its public results and through the events that the Answers stub
 * writes to the log. collectDeviceInfo should fill a map with build fields, OS, app version and a
 * UTC timestamp. When a step fails, it should keep what it already gathered and report the
 * failure. reportEvent should pass on only string and number values. Events are checked with
 * MainActivityTest.assertEvent, which reads the last line logged under the tag Answers.
 */
package com.norderex.policeacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsUtilTest {

    @Test
    public void deviceInfoHoldsDeviceAppVersionAndUtcTimestamp() {
        HashMap<String, Object> info = DiagnosticsUtil.collectDeviceInfo(RuntimeEnvironment.getApplication());
        for (String key : new String[] { "MANUFACTURER", "DEVICE", "BRAND", "MODEL", "PRODUCT" })
            assertTrue(key, info.containsKey(key));
        assertTrue(((String) info.get("OS")).startsWith("ANDROID: "));
        assertEquals("1.0", info.get("APP_VERSION"));
        // The timestamp must have whole seconds and a literal Z, for example 2020-05-01T12:00:00Z,
        // with no fraction or offset.
        assertTrue(((String) info.get("TIMESTAMP")).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));

        // With a null context there is no package to look up, so the map simply has no APP_VERSION
        // key instead of failing.
        assertFalse(DiagnosticsUtil.collectDeviceInfo(null).containsKey("APP_VERSION"));
        assertEquals("", DiagnosticsUtil.formatTimestamp(null));
        // 3600000 ms is one hour after the epoch, so getting 01:00 proves the time is formatted in
        // UTC whatever the default time zone is.
        assertEquals("1970-01-01T01:00:00Z", DiagnosticsUtil.formatTimestamp(new Date(3600000)));
    }

    @Test
    public void aFailureKeepsWhatWasGatheredAndIsReported() {
        // The wrapper names a package that the package manager does not know, so the version
        // lookup fails on purpose.
        Context unknownPackage = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "no.such.package";
            }
        };
        HashMap<String, Object> info = DiagnosticsUtil.collectDeviceInfo(unknownPackage);
        assertTrue(info.containsKey("PRODUCT"));
        // PRODUCT is present but TIMESTAMP is not, which shows that collection stops at the
        // failure and keeps the entries gathered before it.
        assertFalse(info.containsKey("TIMESTAMP"));
        // The failure becomes an event whose message attribute is the exception text, here the
        // unknown package name.
        MainActivityTest.assertEvent("error gathering data: no.such.package", "message=no.such.package");
    }

    @Test
    public void reportEventKeepsOnlyStringAndNumberValues() {
        HashMap<String, Object> details = new HashMap<>();
        details.put("text", "yes");
        details.put("count", 3);
        details.put("ratio", 0.5);
        details.put("flag", true);
        details.put("list", List.of(1));
        DiagnosticsUtil.reportEvent("event", details);
        MainActivityTest.assertEvent("event", "count=3");
        MainActivityTest.assertEvent("event", "ratio=0.5");
        MainActivityTest.assertEvent("event", "text=yes");
        // A Boolean and a List are neither String nor Number, so no attribute for them may reach
        // the logged event.
        assertFalse(MainActivityTest.lastEvent().contains("flag"));
        assertFalse(MainActivityTest.lastEvent().contains("list"));
    }
}
