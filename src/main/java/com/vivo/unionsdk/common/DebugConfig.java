/*
 * One process-wide debug flag, off by default, read through the shared instance and set directly
 * by tests.
 */
package com.vivo.unionsdk.common;

public class DebugConfig {

    public static class InstanceHolder {
        public final static DebugConfig INSTANCE = new DebugConfig();
    }

    public boolean debugMode = false;

    public static DebugConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isDebugMode() {
        return debugMode;
    }
}
