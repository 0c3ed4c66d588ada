/*
 * Adds an open id to IdInfo; the getter returns an empty string rather than null.
 */
package com.vivo.unionsdk.config;

import com.vivo.unionsdk.open.IdInfo;

public class ClientIdInfo extends IdInfo {

    public String openId;

    public String getOpenId() {
        if (openId == null) {
            return "";
        }
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
