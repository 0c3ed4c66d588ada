package apk.channel.core.model.result;

/**
 * The channel read from an APK, or the exception that says why none was read.
 */
public class ChannelInfoResult {
    public String channelInfo;
    public Exception exception;

    public ChannelInfoResult(String channelInfo, Exception exception) {
        this.channelInfo = channelInfo;
        this.exception = exception;
    }

    public String getChannelInfo() {
        return channelInfo;
    }

    public boolean isSuccess() {
        return exception == null;
    }
}
