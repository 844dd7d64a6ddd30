/*
 * Deep-copies an object by Java-serializing it into a byte array and reading it straight back. The
 * copy therefore shares no object reachable through serialized fields with the source.
 */
package com.galmevo.linkagecustom.datas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 联动自定义数据的深拷贝基类: 通过序列化写出再读回得到一个完全独立的新对象.
 * 子类及其所有成员都要可序列化.
 *
 * @param <T> 拷贝得到的类型
 */
public abstract class LnkgCustomDeepCloneBase<T> implements ILnkgCustomSerializable {
    private static final long serialVersionUID = 1L;

    /**
     * 深拷贝当前对象
     *
     * @return 新的对象, 失败时返回null
     */
    @SuppressWarnings("unchecked")
    public T deepCloneToNewObject() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            oos.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            // Unchecked cast: the result has this object's runtime class, so T must be a type that
            // class can be assigned to.
            T copy = (T) ois.readObject();
            ois.close();
            return copy;
        } catch (Exception e) {
            // Any failure, such as a member that cannot be serialized, is printed and turned into
            // a null return, so callers must check for null.
            e.printStackTrace();
            return null;
        }
    }
}
