/*
 * A role report whose values are stored but never read back here.
 */
package com.nearme.game.sdk.common.model.biz;

import java.util.Map;

/** Stand-in for the OPPO game center SDK's role report (the SDK is not available). */
public class ReportUserGameInfoParam {
    private final String roleId;
    private final String roleName;
    private final int roleLevel;
    private final String serverId;
    private final String serverName;
    private final String chapter;
    private final Map<String, Object> extra;

    public ReportUserGameInfoParam(String roleId, String roleName, int roleLevel, String serverId,
                                   String serverName, String chapter, Map<String, Object> extra) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.chapter = chapter;
        this.extra = extra;
    }
}
