/*
 * An eager singleton for third-party platform keys; Lombok @Data generates the getters and setters
 * used to store and read them.
 */
package com.cydevex.sdk.config;

import lombok.Data;

/**
 * 会话信息（单例），初始化时保存第三方平台的参数
 */
@Data
public class SessionInfo {
    private static final SessionInfo INSTANCE = new SessionInfo();

    private String weiboAppKey;
    private String qqAppId;
    private String weiboScope;
    private String wechatAppSecret;
    private String weiboRedirectUrl;
    private String wechatAppId;

    public static SessionInfo getInstance() {
        return INSTANCE;
    }
}
