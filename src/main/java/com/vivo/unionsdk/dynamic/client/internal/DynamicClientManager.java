package com.vivo.unionsdk.dynamic.client.internal;

public class DynamicClientManager {

    public static class InstanceHolder {
        public final static DynamicClientManager INSTANCE = new DynamicClientManager();
    }

    /**
     * True when the SDK runs loaded inside the service app.
     */
    public boolean dynamicMode = false;

    public static DynamicClientManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isDynamicMode() {
        return dynamicMode;
    }
}
