/*
 * Checks that WeChat can start its callback screen by the fixed component name: the package
 * manager must resolve that name to WXEntryActivity, exported, and the screen must be finishing
 * once set up.
 */
package com.zalveza.assistant.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void weChatStartsItByItsExactName() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setComponent(new ComponentName("com.zalveza.assistant",
                "com.zalveza.assistant.wxapi.WXEntryActivity"));
        // If no activity is registered under that name, resolveActivity gives null and this line
        // fails with a NullPointerException.
        ActivityInfo info = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertEquals(WXEntryActivity.class.getName(), info.name);
        assertTrue(info.exported);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
    }
}
