/*
 * Response holder carrying a channel string and an extra string on top of what BaseResponse
 * provides, each with a plain getter and setter.
 */
package com.vivo.unionsdk.channel;

import com.vivo.unionsdk.net.BaseResponse;

public class ChannelRecord extends BaseResponse {

    public String channelInfo;
    public String extraInfo;

    public void setChannelInfo(String channelInfo) {
        this.channelInfo = channelInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getChannelInfo() {
        return channelInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
