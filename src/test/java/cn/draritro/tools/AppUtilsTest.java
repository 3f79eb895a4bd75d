/*
 * Checks, under Robolectric, that installApk launches the system package installer for a given APK
 * path.
 */
package cn.draritro.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void installApkOpensPackageInstallerInNewTask() {
        Application app = RuntimeEnvironment.getApplication();
        String apk = SDCardUtils.getSDCardPath() + "ConsoleGameCommon/apk/gameUpdate.apk";
        AppUtils.installApk(app, apk);

        // The shadow application records started intents, so the launch can be inspected without a
        // real activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(apk, intent.getData().getPath());
        // NEW_TASK is required here because the context passed in is an Application, not an
        // Activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
