package com.vivo.unionsdk.common;

import android.content.Context;

import com.vivo.unionsdk.config.ClientIdInfo;

/**
 * The open id of the signed-in account. Sign-in fills clientIdInfo; until then the id is "".
 */
public class OpenIdProvider {

    public static class InstanceHolder {
        public final static OpenIdProvider INSTANCE = new OpenIdProvider();
    }

    public ClientIdInfo clientIdInfo = new ClientIdInfo();

    public static OpenIdProvider getInstance(Context context) {
        return InstanceHolder.INSTANCE;
    }

    public String getOpenId() {
        return clientIdInfo.getOpenId();
    }
}
