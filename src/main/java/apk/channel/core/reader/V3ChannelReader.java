package apk.channel.core.reader;

import apk.channel.core.model.result.ChannelInfoResult;

import java.io.File;

/**
 * The channel beside a v3 signature in the APK Signing Block.
 */
public class V3ChannelReader {

    public static ChannelInfoResult read(File apk, String packageName) {
        return ChannelSchemeDetector.readFromSigningBlock(apk, ChannelSchemeDetector.V3_SIGNATURE_ID);
    }
}
