package com.vivo.unionsdk.cmd;

/**
 * Hands the channel read from the APK to the service app.
 */
public class SendChannelInfoCommand {
    public String commandName = "sendChannelInfo";
    public String params;

    public void setParams(String channelInfo) {
        this.params = channelInfo;
    }
}
