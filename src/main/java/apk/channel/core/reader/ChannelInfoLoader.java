package apk.channel.core.reader;

import android.content.Context;

import com.vivo.unionsdk.channel.ChannelInfoReader;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.utils.ThreadUtils;

/**
 * Reads the channel from the APK again, on the worker thread.
 */
public class ChannelInfoLoader {

    public static void load(Context context, String packageName, ChannelInfoCallback callback) {
        ThreadUtils.runOnWorkerThread(new ChannelInfoReader.ReadTask(context, packageName, callback));
    }
}
