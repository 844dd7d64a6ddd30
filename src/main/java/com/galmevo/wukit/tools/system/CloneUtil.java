package com.galmevo.wukit.tools.system;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class CloneUtil {
    /**
     * The serialVersionUID shared by the classes copied through serializeDeepCopy.
     */
    private static final long SERIAL_VERSION_UID = 1L;

    private CloneUtil() {
    }

    static CloneUtil newInstance() {
        return new CloneUtil();
    }

    public static long serialVersionUID() {
        return SERIAL_VERSION_UID;
    }

    /**
     * Deep copy by writing the object out and reading it back. Every reachable field must be
     * serializable; on any failure the error is printed and null is returned.
     */
    @SuppressWarnings("unchecked")
    public <T extends Serializable> T serializeDeepCopy(T src) {
        if (src == null) {
            return null;
        }
        ObjectOutputStream oos = null;
        ObjectInputStream ois = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(src);
            oos.flush();
            ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            return (T) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            SysUtils.Close.closeIO(oos, ois);
        }
    }
}
