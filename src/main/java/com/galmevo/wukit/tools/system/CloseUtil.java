package com.galmevo.wukit.tools.system;

import java.io.Closeable;
import java.io.IOException;

public final class CloseUtil {

    private CloseUtil() {
    }

    static CloseUtil newInstance() {
        return new CloseUtil();
    }

    /**
     * Closes each non-null item in order. A failure is printed and the rest are still closed.
     */
    public void closeIO(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
