/*
 * Checks that AesUtils encrypt and decrypt round-trip a JSON payload under a key derived from a
 * token, and that a key from another token fails.
 */
package cn.draritro.tools.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesUtilsTest {

    /** The BaseRequests' key: every third character of md5(ts) twice over, 16 characters. */
    private static String key(String ts) {
        String md5 = Md5Utils.encodeByMD5(ts);
        String twice = md5 + md5;
        StringBuilder sb = new StringBuilder();
        // Worked example: the MD5 gives 32 hex characters, doubled to 64; indices 0, 3, …, 45 give
        // the 16 characters, the last five from the second copy.
        for (int i = 0; i < twice.length() && sb.length() < 16; i += 3) {
            sb.append(twice.charAt(i));
        }
        return sb.toString();
    }

    @Test
    public void payloadRoundTripsUnderTheKeyDerivedFromTheToken() {
        // The token is itself an MD5, checked below to be 32 lowercase hex characters.
        String ts = Md5Utils.encodeByMD5("1700000000000" + "0123456789");
        assertTrue(ts.matches("[0-9a-f]{32}"));
        // The payload mixes Chinese text with +, / and = to check they survive the round trip.
        String json = "{\"user_id\":\"7\",\"name\":\"测试+/=\"}";
        String cipher = AesUtils.encrypt(json, key(ts));
        // The ciphertext may contain only letters, digits, _, = and -, so no + or / appears.
        assertTrue(cipher, cipher.matches("[A-Za-z0-9_=-]+"));
        assertEquals(json, AesUtils.decrypt(cipher, key(ts)));
    }

    /**
     * decrypt signals a wrong key by throwing IllegalStateException.
     */
    @Test(expected = IllegalStateException.class)
    public void anotherTokensKeyDoesNotDecrypt() {
        String cipher = AesUtils.encrypt("{\"a\":1}", key("ts-a"));
        AesUtils.decrypt(cipher, key("ts-b"));
    }
}
