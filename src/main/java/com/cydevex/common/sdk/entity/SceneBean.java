/*
 * Lombok data holder that pairs a game scene id with an ad scene, its type and ad URLs.
 */
package com.cydevex.common.sdk.entity;

import lombok.Data;

/**
 * 广告场景，cpSceneId 为游戏的场景id，sceneId 为广告平台的场景id
 */
@Data
public class SceneBean {
    private String sceneId;
    private String type;
    private String cpSceneId;
    private String adUrl;
    private String adClickUrl;
}
