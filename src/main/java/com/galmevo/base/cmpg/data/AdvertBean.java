package com.galmevo.base.cmpg.data;

/**
 * Plain holder for one advert entry; its fields are set directly.
 */
public class AdvertBean {
    public String mImgPath;       // 本地图片路径
    public String mAdLinkUrl;     // 广告链接
    public String mPageUrl;       // app后台内部url
    public int mPageIndex;        // 广告索引
    public int mAnimation;        // 是否有动画
    public int mIsAddInfo;        // 是否是完善信息
    public String mLocalPath;     // 本地图片地址
}
