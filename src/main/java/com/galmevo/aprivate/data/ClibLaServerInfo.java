/*
 * Holds a LAN server's name and integer IP; PrivDataManager fills one instance in place from
 * native code and logs it through toString.
 */
package com.galmevo.aprivate.data;

/**
 * 局域网服务器配置信息.
 */
public class ClibLaServerInfo implements Cloneable {

    /**
     * 局域网服务器名.
     */
    public String                  mServerName;
    /**
     * 局域网服务器IP地址.
     */
    public int                     mServerIp;

    /**
     * 获取成员顺序.
     *
     * @return 成员名数组
     */
    public static String[] memberSequence() {
        return new String[] {
                "mServerName", "mServerIp"
        };
    }

    @Override
    protected ClibLaServerInfo clone() throws CloneNotSupportedException {
        // The fields are a String and an int, so the shallow copy is already independent of the
        // original.
        return (ClibLaServerInfo) super.clone();
    }

    @Override
    public String toString() {
        return "ClibLaServerInfo{" +
                "mServerName='" + mServerName + '\'' +
                ", mServerIp=" + mServerIp +
                '}';
    }
}
