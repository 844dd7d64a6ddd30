/*
 * Wraps a linkage rule for editing. It either starts a new enabled rule from a module config or
 * copies the base fields of an existing rule, and it produces rule JSON by passing the manifest to
 * the config.
 */
package com.galmevo.linkage.datas;

/**
 * <h3>普通联动模型规则的可编辑形式</h3>
 * <p>规则的基本信息加上按模板和清单生成的{@link LnkgModuleExport}, 保存时转回规则json</p>
 */
public class LnkgRuleExport extends LnkgRuleBase {
    private static final long serialVersionUID = 1L;

    /** 规则对应的联动模型配置 */
    public LnkgModuleExport config;

    /**
     * 由模板生成的新规则, 规则id为0
     */
    public LnkgRuleExport(LnkgModuleExport config) {
        // Only enable is set here; ruleId and the other base fields keep their defaults.
        this.config = config;
        this.enable = true;
    }

    /**
     * 由已存在的规则生成
     */
    public LnkgRuleExport(LnkgRule rule) {
        this.ruleId = rule.ruleId;
        this.enable = rule.enable;
        this.state = rule.state;
        this.last_exec_time = rule.last_exec_time;
        this.json = rule.json;
        // The config reference is shared, not copied, so edits made through this export also
        // change rule.config.
        this.config = rule.config;
    }

    @Override
    public String ruleJsonString(LnkgManifest manifest) throws Exception {
        // The config must be set; a null config throws NullPointerException here.
        return config.toRuleJson(manifest);
    }
}
