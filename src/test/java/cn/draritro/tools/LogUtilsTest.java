/*
 * Checks that a long debug message reaches the log file only in encrypted form, split into RSA
 * blocks.
 */
package cn.draritro.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {

    @Test
    public void longDebugLineIsWrittenEncryptedInBlocks() throws Exception {
        StringBuilder msg = new StringBuilder("请求参数:");
        while (msg.length() < 300) {
            msg.append("{\"imei\":\"0\"}");
        }
        LogUtils.d(msg.toString());

        File log = new File(SDCardUtils.getSDCardPath() + LogUtils.TAG + "/log.txt");
        // The file is read as GBK, and only its last line, the entry just written, is checked.
        List<String> lines = Files.readAllLines(log.toPath(), Charset.forName("gbk"));
        String line = lines.get(lines.size() - 1);
        assertFalse(line.contains("请求参数"));
        // 2048位密钥：每245字节明文加密成256字节
        int blocks = (msg.toString().getBytes().length + 244) / 245;
        // Text after the last colon is the Base64 ciphertext. Worked example: the message grows to
        // 305 characters, which is 313 bytes under a UTF-8 default charset, so (313 + 244) / 245 =
        // 2 blocks and 512 decoded bytes.
        String encrypted = line.substring(line.lastIndexOf(':') + 1);
        assertEquals(blocks * 256, Base64.decode(encrypted, Base64.NO_WRAP).length);
    }
}
