package com.galmevo.linkage.datas;

import java.util.ArrayList;

/**
 * <h3>引用其他规则的THEN元素</h3>
 * <p>json形式为 {"exec_rules": [id1, id2]}, 记录被执行的规则id</p>
 */
public class LnkgRuleExecutiveExecrule {
    /** 被引用执行的规则id列表 */
    public ArrayList<Integer> exec_rules = new ArrayList<Integer>();
}
