/*
 * Holds process-wide static instances of the linkage module: file manager, memory cache, API
 * factory, scene manager and page generator. The fields are public and non-final, so any code can
 * replace them.
 */
package com.galmevo.lnkg;

import com.galmevo.lnkg.api.LnkgApiFactory;
import com.galmevo.lnkg.api.LnkgPageGenerator;
import com.galmevo.lnkg.ui.scene.tools.SceneDataManager;

/**
 * 联动模块全局数据共享类
 *
 */
public class LnkgShareData {
    public static LnkgFileManager sFileManager = LnkgFileManager.getInstance(); // 文件管理器
    public static LnkgMemCache sLnkgMemCache = LnkgMemCache.getInstance(); // 全局内存缓存
    public static LnkgApiFactory sLnkgApiFactory = new LnkgApiFactory(); // 联动输入输出接口
    public static SceneDataManager sSceneManager = SceneDataManager.getManager();// 场景数据管理器
    public static LnkgPageGenerator sLnkgPageGenerator; // 联动页面生成器

    static {
        // The page generator is created when the class is first initialized.
        sLnkgPageGenerator = DefaultLnkgPageGenerator.newInstance();
    }
}
