/*
 * Keeps a system-wide key in ecode_config under type system and key authKey, creating a random
 * 32-character uppercase key on first use. Each app's key is then derived from that system key
 * deterministically.
 */
package com.cloudstore.dev.entry;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;

/**
 * 应用授权使用的key
 */
public class AppAuthManager {

    /**
     * 本系统的授权key，首次使用时生成并保存
     */
    public String authKey() {
        String key = EcodeManager.getValue("system", "authKey");
        if (StringUtils.isBlank(key)) {
            key = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            EcodeManager.setValue("system", "authKey", key);
        }
        return key;
    }

    /**
     * 应用在本系统的key：由系统key和应用id生成
     */
    public String generateAppKey(String appId) {
        // A name-based UUID of "systemKey:appId" always yields the same 32 uppercase hex
        // characters for the same pair.
        return UUID.nameUUIDFromBytes((authKey() + ":" + appId).getBytes()).toString().replace("-", "").toUpperCase();
    }
}
