/*
 * Checks that SPUtils returns stored values by key, falls back to the caller's default, and
 * round-trips stored objects.
 */
package cn.draritro.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void getReturnsStoredValueOrDefaultOfDefaultsType() {
        // Read before any put, so the -1 default comes back; the default's type decides how the
        // value is returned, hence the int cast.
        assertEquals(-1, (int) SPUtils.get(context, "net_host_type_key", -1));
        SPUtils.put(context, "net_host_type_key", 0);
        SPUtils.put(context, "wechat_channel_sdk_share", true);
        SPUtils.put(context, "user_id_key", "42");
        assertEquals(0, (int) SPUtils.get(context, "net_host_type_key", -1));
        assertEquals(true, SPUtils.get(context, "wechat_channel_sdk_share", false));
        assertEquals("42", SPUtils.get(context, "user_id_key", ""));
    }

    @Test
    public void beanKeepsItsTypeAndIsNullWhenAbsent() {
        // getBean yields null rather than a default for an absent key.
        assertNull(SPUtils.getBean(context, "role_bean_key"));
        SPUtils.putBean(context, "role_bean_key", new ArrayList<String>(Arrays.asList("role", "9")));
        // The stored list comes back equal, element for element, under the same key.
        assertEquals(Arrays.asList("role", "9"), (ArrayList<?>) SPUtils.getBean(context, "role_bean_key"));
    }
}
