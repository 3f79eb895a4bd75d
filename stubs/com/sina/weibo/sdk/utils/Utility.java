// Stand-in for Weibo's old (4.x) com.sina.weibo.sdk.utils.Utility (not served).
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
