package apk.channel.core.reader;

import apk.channel.core.model.result.ChannelInfoResult;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an APK's ZIP end record, its comment, and the ID-value pairs of the APK Signing Block that
 * stands just before the central directory.
 */
public class ChannelSchemeDetector {
    public static final int V2_SIGNATURE_ID = 0x7109871a;
    public static final int V3_SIGNATURE_ID = 0xf05368c0;
    // The pair beside the signature that carries the channel, UTF-8.
    public static final int CHANNEL_ID = 0x43484e4c;

    /**
     * 2 for a v3 signature, 1 for a v2 one alone, 0 without a signing block.
     */
    public static int detectScheme(File apk, String packageName) throws IOException {
        Map<Integer, byte[]> pairs = readSigningBlock(apk);
        if (pairs == null) {
            return 0;
        }
        if (pairs.containsKey(V3_SIGNATURE_ID)) {
            return 2;
        }
        return pairs.containsKey(V2_SIGNATURE_ID) ? 1 : 0;
    }

    /**
     * The channel kept in the ZIP comment, as a v1-signed APK carries it.
     */
    public static ChannelInfoResult readChannelInfo(File apk, String packageName) {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            ByteBuffer endRecord = readEndRecord(file);
            if (endRecord.limit() == 22) {
                throw new IOException("no channel in the ZIP comment");
            }
            return new ChannelInfoResult(new String(endRecord.array(), endRecord.arrayOffset() + 22, endRecord.limit() - 22,
                    StandardCharsets.UTF_8), null);
        } catch (IOException e) {
            return new ChannelInfoResult(null, e);
        }
    }

    static ChannelInfoResult readFromSigningBlock(File apk, int signatureId) {
        try {
            Map<Integer, byte[]> pairs = readSigningBlock(apk);
            if (pairs == null) {
                throw new IOException("no APK Signing Block");
            }
            if (!pairs.containsKey(signatureId) || !pairs.containsKey(CHANNEL_ID)) {
                throw new IOException("no signature or channel pair");
            }
            return new ChannelInfoResult(new String(pairs.get(CHANNEL_ID), StandardCharsets.UTF_8), null);
        } catch (IOException e) {
            return new ChannelInfoResult(null, e);
        }
    }

    /**
     * The pairs of the APK Signing Block, or null when there is none. The block is its size (not
     * counting this field), the pairs (each a length, an ID and a value), the size again and a magic.
     */
    static Map<Integer, byte[]> readSigningBlock(File apk) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long centralDirectory = readEndRecord(file).getInt(16) & 0xffffffffL;
            if (centralDirectory < 24) {
                return null;
            }
            ByteBuffer footer = read(file, centralDirectory - 24, 24);
            if (!"APK Sig Block 42".equals(new String(footer.array(), 8, 16, StandardCharsets.US_ASCII))) {
                return null;
            }
            ByteBuffer block = read(file, centralDirectory - footer.getLong(0), (int) footer.getLong(0) - 24);
            Map<Integer, byte[]> pairs = new HashMap<>();
            while (block.hasRemaining()) {
                byte[] value = new byte[(int) block.getLong() - 4];
                pairs.put(block.getInt(), value);
                block.get(value);
            }
            return pairs;
        }
    }

    /**
     * The end of central directory record (signature 0x06054b50), with the comment that ends the file.
     */
    private static ByteBuffer readEndRecord(RandomAccessFile file) throws IOException {
        int tailLength = (int) Math.min(file.length(), 22 + 0xffff);
        ByteBuffer tail = read(file, file.length() - tailLength, tailLength);
        for (int i = tailLength - 22; i >= 0; i--) {
            if (tail.getInt(i) == 0x06054b50 && (tail.getShort(i + 20) & 0xffff) == tailLength - 22 - i) {
                tail.position(i);
                return tail.slice().order(ByteOrder.LITTLE_ENDIAN);
            }
        }
        throw new IOException("not a ZIP file");
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
