package com.meituan.android.walle;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for Walle's payload reader (com.meituan.android.walle, not served by the registries).
 * Reads the channel that channel packaging writes into the APK Signing Block, under the id
 * 0x71777777, as a JSON object of strings whose key "channel" is the channel. An APK without that
 * entry, or a file that is no signed APK, gives null.
 */
public final class ChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIG = 0x06054b50;
    private static final String SIG_BLOCK_MAGIC = "APK Sig Block 42";

    private ChannelReader() {
    }

    public static ChannelInfo get(File apkFile) {
        Map<String, String> map = getMap(apkFile);
        if (map == null) {
            return null;
        }
        String channel = map.remove("channel");
        return new ChannelInfo(channel, map);
    }

    public static Map<String, String> getMap(File apkFile) {
        String json = readChannelBlock(apkFile);
        if (json == null) {
            return null;
        }
        try {
            Map<String, String> map = new HashMap<>();
            for (Map.Entry<String, Object> e : JSON.parseObject(json).entrySet()) {
                map.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
            return map;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String readChannelBlock(File apkFile) {
        if (apkFile == null || !apkFile.isFile()) {
            return null;
        }
        try (RandomAccessFile raf = new RandomAccessFile(apkFile, "r")) {
            long cdOffset = centralDirOffset(raf);
            if (cdOffset < 24) {
                return null;
            }
            // The signing block ends right before the central directory: size (8), magic (16).
            ByteBuffer footer = read(raf, cdOffset - 24, 24);
            long blockSize = footer.getLong();
            byte[] magic = new byte[16];
            footer.get(magic);
            if (!SIG_BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))
                    || blockSize < 24 || blockSize + 8 > cdOffset) {
                return null;
            }
            ByteBuffer pairs = read(raf, cdOffset - blockSize, (int) blockSize - 24);
            while (pairs.remaining() >= 12) {
                long len = pairs.getLong();
                if (len < 4 || len > pairs.remaining()) {
                    return null;
                }
                int id = pairs.getInt();
                byte[] value = new byte[(int) len - 4];
                pairs.get(value);
                if (id == CHANNEL_BLOCK_ID) {
                    return new String(value, StandardCharsets.UTF_8);
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /** Offset of the zip central directory, from the End of Central Directory record; -1 if none. */
    private static long centralDirOffset(RandomAccessFile raf) throws IOException {
        long length = raf.length();
        int scan = (int) Math.min(length, 22 + 0xffff);
        if (scan < 22) {
            return -1;
        }
        ByteBuffer tail = read(raf, length - scan, scan);
        for (int i = scan - 22; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIG) {
                return tail.getInt(i + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile raf, long offset, int size) throws IOException {
        byte[] buf = new byte[size];
        raf.seek(offset);
        raf.readFully(buf);
        return ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
    }
}
