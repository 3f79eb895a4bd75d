/*
 * Checks that DeviceIdentity produces a 32-character lowercase hex string that stays the same
 * across calls.
 */
package cn.draritro.tools.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {

    @Test
    public void identityIs32HexAndStable() {
        Context context = RuntimeEnvironment.getApplication();
        String identity = DeviceIdentity.getDeviceIdentity(context);
        assertTrue(identity.matches("[0-9a-f]{32}"));
        // A second call with the same context must return the identical value.
        assertEquals(identity, DeviceIdentity.getDeviceIdentity(context));
    }
}
