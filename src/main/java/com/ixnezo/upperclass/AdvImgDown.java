package com.ixnezo.upperclass;

/**
 * 服务器下发的一条广告图信息。
 */
public class AdvImgDown {
    /** 第几页 */
    public int pageindex;
    /** 是否带附加信息 */
    public int is_add_info;
    /** 切换动画 */
    public int animation;
    /** 点击广告打开的网页 */
    public String ad_page_url;
    /** 图片在服务器上的路径 */
    public String ad_imgpath;
    /** 图片的下载地址 */
    public String ad_linkurl;
}
