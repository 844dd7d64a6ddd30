package com.galmevo.linkage.muduleslist;

/**
 * 联动模型列表页(不支持自定义联动时的标签页). 页面与新版列表相同, 由配置决定是否显示自定义联动.
 */
public class ModulesListActivity extends ModulesListNewActivity {
}
