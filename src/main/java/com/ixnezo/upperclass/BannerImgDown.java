/*
 * Serializable holder for one banner image sent by the server.
 */
package com.ixnezo.upperclass;

import java.io.Serializable;

/**
 * 服务器下发的一条横幅图信息。
 */
public class BannerImgDown implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 图片的下载地址 */
    public String down_url;
    /** 图片文件名 */
    public String str_img_name;
    /** 横幅上文字的颜色 */
    public String str_txt_color;
}
