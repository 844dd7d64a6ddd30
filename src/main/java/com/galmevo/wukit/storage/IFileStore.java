package com.galmevo.wukit.storage;

import android.support.annotation.NonNull;

import java.io.File;

/**
 * Directory navigation for the file store. All paths are resolved under the root chosen by
 * setRootDir. PATH_PARENT is matched ignoring case, and only by changeDir.
 */
public interface IFileStore extends ISharedPrf {
    /** 表示上级目录的特殊目录 */
    String PATH_PARENT = "..";

    /**
     * 指定新的根目录
     * @param root 待设置的根目录类型
     * @return
     */
    boolean setRootDir(@NonNull StoreDir root);

    /**
     * 强制将附加目录设置为绝对路径，注意：<b>请在非常清楚的情况下使用</b>
     * @param absDir 待设置的绝对目录，可以多个目录叠加，这里的目录名不需要包含"/"，中间会自动添加
     * @return 是否设置成功
     */
    boolean setAbsDir(@NonNull String... absDir);

    /**
     * 在当前工作路径的基础上，切换相对目录
     * @param relDir 待切换的新的相对目录，可以多个目录叠加，这里的目录名不需要包含"/"，中间会自动添加
     * @return 是否切换成功
     */
    boolean setRelDir(@NonNull String... relDir);

    /**
     * 在当前工作路径的基础上，切换相对目录
     * <li>
     * 目录名为 {@link #PATH_PARENT} 时返回上级目录，但不会越过根目录
     * </li>
     * @param relDir 待切换的新的相对目录，可以多个目录叠加，这里的目录名不需要包含"/"，中间会自动添加
     * @return 是否切换成功
     */
    boolean changeDir(@NonNull String... relDir);

    /**
     * 获取当前的工作路径
     */
    File getCurrentFile();

    /**
     * 指定相对于当前目录的文件是否存在
     * @param relFileName 相对文件名（可以是带路径的文件）
     * @return
     */
    boolean existFile(@NonNull String relFileName);
}
