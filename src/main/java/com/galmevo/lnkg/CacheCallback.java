package com.galmevo.lnkg;

/**
 * <p>Description: 文件缓存下载回调</p>
 */
public interface CacheCallback {
    /**
     * 当下载成功
     * @param url 文件网络地址
     * @param path 本地文件绝对路径
     * @param fileType  文件类型
     */
    void onSucess(String url, String path, LnkgFileManager.FileType fileType);

    /**
     * 当下载失败
     * @param url 文件网络地址
     * @param fileType 文件类型
     */
    void onFail(String url, LnkgFileManager.FileType fileType);
}
