/*
 * Holds one network configuration for a WAN port: a network type byte, plus string fields for the
 * broadband account and password, IP, peer IP, mask, gateway and two DNS servers. Every field has
 * a getter and a setter, and ClibWanConfigReqItem's copy constructor uses those setters. The
 * fields are a byte and Strings, so a clone shares nothing that can change.
 */
package com.galmevo.wukit.data;

import java.io.Serializable;

/**
* <p>Description : 网络配置项。
* </p>
*/
public class ClibWanConfigItem implements Serializable, Cloneable {
    //网络类型
    public byte mNetworkType;
    //宽带接入帐号
    public String mName;
    //宽带接入密码
    public String mPwd;
    //WAN 口IP 地址
    public String mIp;
    //PEERIP 地址
    public String mPeerIp;
    //子网掩码
    public String mMask;
    //网关
    public String mGatewayIp;
    //主DNS
    public String mMainDNS;
    //次DNS
    public String mSubDNS;


    public ClibWanConfigItem() {}

	public static String[] memberSequence() {
		// Nine field names in declaration order; ClibWanConfigReqItem repeats them and appends
		// mIndex.
		return new String[]{
				"mNetworkType", "mName", "mPwd",
				"mIp", "mPeerIp", "mMask",
				"mGatewayIp", "mMainDNS", "mSubDNS"
		};
	}

    public byte getNetworkType() {
        return mNetworkType;
    }

    public String getName() {
        return mName;
    }

    public String getPwd() {
        return mPwd;
    }

    public String getIp() {
        return mIp;
    }

    public String getPeerIp() {
        return mPeerIp;
    }

    public String getMask() {
        return mMask;
    }

    public String getGatewayIp() {
        return mGatewayIp;
    }

    public String getMainDNS() {
        return mMainDNS;
    }

    public String getSubDNS() {
        return mSubDNS;
    }

    public void setNetworkType(byte networkType) {
        this.mNetworkType = networkType;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setPwd(String pwd) {
        this.mPwd = pwd;
    }

    public void setIp(String ip) {
        this.mIp = ip;
    }

    public void setPeerIp(String peerIp) {
        this.mPeerIp = peerIp;
    }

    public void setMask(String mask) {
        this.mMask = mask;
    }

    public void setGatewayIp(String gatewayIp) {
        this.mGatewayIp = gatewayIp;
    }

    public void setMainDNS(String mainDNS) {
        this.mMainDNS = mainDNS;
    }

    public void setSubDNS(String subDNS) {
        this.mSubDNS = subDNS;
    }

    @Override
    protected ClibWanConfigItem clone() throws CloneNotSupportedException {
        // Protected, yet ClibWanPhyItem can call it because it is in the same package. A subclass
        // instance keeps its own type through its override.
        return (ClibWanConfigItem) super.clone();
    }
}
