/*
 * Checks under Robolectric that the application context resolves R.string.app_name to "Tracker",
 * which shows the app's string resources are loaded into the test environment.
 */
package com.elralix.android.tracker;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appStringComesFromTheResourceApk() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Tracker", context.getString(R.string.app_name));
    }
}
