/*
 * Converts an internal LnkgCustomConfigItem into the outward configuration item. Conversion checks
 * the ui type, resolves a named union config through the manifest into a nested export, copies
 * non-empty list fields into new lists, and splits two-element value_map, value_desc and range
 * lists into separate false/true or min/max fields. After construction, the accessors read
 * defaults from set_value: a copied list, a boxed integer, or the index to pre-select in
 * range_value. mutex_state, mutex_config_name and parent_cfg_name are not set by the constructor.
 * toDefaultRuleConfigItem wraps a deep clone of the item into a rule item that carries set_value
 * as its value.
 */
package com.galmevo.linkagecustom.datas;

import android.text.TextUtils;

import com.galmevo.linkage.datas.LnkgEditException;
import com.galmevo.linkage.datas.LnkgUpdateExcption;
import com.galmevo.linkagecustom.uis.view.ViewType;

import java.util.ArrayList;

/***
 * 联动自定义对外提供的配置项
 *
 */
public class LnkgCustomConfigItemExport extends LnkgCustomDeepCloneBase<LnkgCustomConfigItemExport> {
    /**
     * 未设置互斥
     */
    public static final byte MUTEX_STATE_NONE = 0;
    /**
     * 设置全局互斥
     */
    public static final byte MUTEX_STATE_CONFIG = 1;
    /**
     * 设置互斥为默认
     */
    public static final byte MUTEX_STATE_DEFAULT = 2;
    /**
     * 默认互斥值,公共配置时
     */
    public static final int INDEX_DEF_COMM_CONFIG = -2;
    /**
     * 默认互斥值,union配置时
     */
    private static final int INDEX_UNION_COMM_CONFIG = -1;
    /**
     * 是否存在互斥配置<br>
     */
    public byte mutex_state = MUTEX_STATE_NONE;

    /**
     * Top-level conversion with mutex index INDEX_DEF_COMM_CONFIG (-2). It passes null as the
     * device name, both to the union lookup and to any error messages.
     */
    public LnkgCustomConfigItemExport(LnkgCustomConfigItem inner, LnkgCustomManifest manifest) throws LnkgEditException {
        this(inner, manifest, INDEX_DEF_COMM_CONFIG, null);
    }

    /**
     * Same as above, except that devName goes to manifest.findUnionConfig and into exception
     * messages.
     */
    public LnkgCustomConfigItemExport(LnkgCustomConfigItem inner, LnkgCustomManifest manifest, String devName) throws LnkgEditException {
        this(inner, manifest, INDEX_DEF_COMM_CONFIG, devName);
    }

    /**
     * 配置名字<br>
     * 如果配置名字在其他配置存在,这个可以作为枚举对应的名字,在控件初始化时找对应的布局控件,<br>
     * 如果这个名字的布局控件存在就使用,否则就使用title去找合适的控件.
     */
    public String config_name;
    /**
     * 互斥的配置名字<br>
     * 如果存在互斥配置名才存在,优先判断
     **/
    public String mutex_config_name;
    /**
     * 显示名字
     */
    public String title;
    /**
     * ui类型
     */
    public int ui_type;
    /**
     * 配置单位
     */
    public String unit;
    /**
     * 默认值,int或数组
     * <ul>
     * 		<li>在Edt()类型中对应的是默认值</li>
     * 		<li>在SwitchBtn()类型中0或1是判断范围,其他的int值是配置值</li>
     * 		<li>在SsetBtn()类型中,对应的是CheckBox的clickId0-clickId31</li>
     * 		<li>在SellectBtn和SegBtn中,对应的是默认选中的子元素的index</li>
     * </ul>
     *
     **/
    public Object set_value;
    /**
     * config的设置项
     */
    public ArrayList<String> set_params;
    /**
     * 选项的前缀数组,如前缀"关"+"关于range_value值"(如:关3s,关定时)
     */
    public ArrayList<String> range_desc;
    /**
     * 选项范围值数组(对应SelectItemModel的clickId数组)
     */
    public ArrayList<Integer> range_value;
    /**
     * 多切换项中子元素对应的指定index显示图标,根据需要进行显示
     */
    public ArrayList<String> image_array;
    /**
     * SwitchBtn->value_desc -> CheckBox分支false的title,对应配置项value_map[0]
     **/
    public String chbFalseDesc;
    /**
     * SwitchBtn->value_desc -> CheckBox分支true的title,对应配置项value_map[1]
     **/
    public String chbTrueDesc;
    /**
     * value_map和value_desc中的int类型的值都是设备配置值,此范围类中的对应值都是配置值
     */
    public Integer rangeMin;
    /**
     * Taken from the second element of a two-element range list, like rangeMin from the first.
     * Both stay null when range does not have exactly two entries.
     */
    public Integer rangeMax;
    /**
     * step为步长
     */
    public Integer step;
    /**
     * 关联的union配置
     */
    public LnkgCustomConfigItemExport union_config;
    /**
     * 设备类型筛选条件<br>
     * 公共配置有效
     */
    public int select_type;
    /**
     * 拓展类型
     */
    public ArrayList<Integer> exttype;
    /**
     * 额外类型<br>
     * 默认参数可以选多个输入<br>
     * SwitchBtn型配置有效
     */
    public ArrayList<Integer> extra_type;
    /**
     * 自定义图标<br>
     * 单个选择型配置有效
     */
    public String icon;
    /**
     * 起始端描述文字<br>
     * 开关型、选择型配置时才有效，其他型暂时不用
     */
    public String start_desc;
    /**
     * 结束端描述文字<br>
     * 开关型、选择型配置时才有效，其他型暂时不用
     */
    public String end_desc;
    /**
     * 末端，比如20度、20S、30%摸、颜色<br>
     * Edit型配置有效
     */
    public ArrayList<String> sect_desc;
    /**
     * 各个末端点对应的值
     */
    public ArrayList<Integer> sect_node;
    /**
     * 水平范围<br>
     * 水平颜色选择器控件的xy范围, 采用百分比方式
     */
    public ArrayList<Integer> horizon_range;
    /**
     * 垂直范围<br>
     * 垂直颜色选择器控件的xy范围, 采用百分比方式
     */
    public ArrayList<Integer> vertical_range;
    /**
     * SwitchBtn->value_map -> CheckBox分支false的判断值
     */
    public Integer chbFalseMap;
    /**
     * SwitchBtn->value_map -> CheckBox分支true的判断值
     */
    public Integer chbTrueMap;
    /**
     * 设备配置对应的位值,一个bit对应一个配置类型<br>
     * 当前用于:区分设备配置类型,是私有还是公共,或者不需要用的<br>
     * 公共配置有效
     */
    public Integer support_bit;

    /**
     * 索引
     */
    public int mutexIndex = INDEX_DEF_COMM_CONFIG;

    /**
     * 父配置名
     */
    public String parent_cfg_name = null;

    /**
     * 构造函数,将内部对象转为外部对象
     * @param inner 内部对象
     */
    LnkgCustomConfigItemExport(LnkgCustomConfigItem inner, LnkgCustomManifest manifest, int mutexIndex, String devName) throws LnkgEditException {
        // Both arguments are required. The manifest is needed later to resolve union_config, so it
        // is rejected here before any field is copied.
        if (null == inner || null == manifest) {
            throw new LnkgCustomInValidParamException("create LnkgCustomConfigItemExport fail,inner = " + inner
                    + ",manifest = " + manifest);
        }
        config_name = inner.config_name;
        title = inner.title;

        //如果uiType获取失败,这个配置就是不合法,需要上报异常
        if (!ViewType.checkUiID(inner.ui_type)) {
            // An invalid ui type stops conversion. The message carries ui_type, config name and
            // device name so the bad entry can be traced.
            throw new LnkgEditException("ui type is invalid,ui_type = " +
                    inner.ui_type + ",config_name =" + inner.config_name + ", device = " + devName);
        }
        ui_type = inner.ui_type;
        unit = inner.unit;
        select_type = inner.select_type;
        support_bit = inner.support_bit;
        // The icon is converted to absolute form, the same way each image_array entry is converted
        // below.
        icon = LnkgCustomUtils.getAbsoluteIcon(inner.icon);
        // Stored as given: -2 for items built through the public constructors, and -1 when the
        // item is built as a nested union config.
        this.mutexIndex = mutexIndex;
        start_desc = inner.start_desc;
        end_desc = inner.end_desc;

        // Kept as returned by getSet_value. The default accessors below test it only for Integer
        // or ArrayList; any other type gives them no default.
        set_value = inner.getSet_value();
        // A null or empty union_config name skips the lookup and leaves union_config null.
        if (!TextUtils.isEmpty(inner.union_config)) {
            // The lookup uses the same devName passed to this constructor, so the union config is
            // resolved for that device.
            LnkgCustomConfigItem unionInner = manifest.findUnionConfig(devName, inner.union_config);
            //如果find失败的话,直接上报错误,中断这个配置的解析
            if (null == unionInner) {
                throw new LnkgUpdateExcption("find union config in manifest is failed");
            }
            // The union item is converted through this same constructor with
            // INDEX_UNION_COMM_CONFIG (-1), the same manifest and the same devName. Any
            // union_config named by that item is resolved in turn, one level deeper.
            union_config = new LnkgCustomConfigItemExport(unionInner, manifest, INDEX_UNION_COMM_CONFIG, devName);
        }
        // This and the list copies below fill a new ArrayList only when LnkgCustomUtils.isEmpty
        // reports the source non-empty. Otherwise the field stays null rather than becoming an
        // empty list, and equals and hashCode see null.
        if (!LnkgCustomUtils.isEmpty(inner.exttype)) {
            exttype = new ArrayList<>(inner.exttype.size());
            exttype.addAll(inner.exttype);
        }
        if (!LnkgCustomUtils.isEmpty(inner.extra_type)) {
            extra_type = new ArrayList<>(inner.extra_type.size());
            extra_type.addAll(inner.extra_type);
        }
        if (!LnkgCustomUtils.isEmpty(inner.set_params)) {
            set_params = new ArrayList<>(inner.set_params.size());
            set_params.addAll(inner.set_params);
        }
        if (!LnkgCustomUtils.isEmpty(inner.range_desc)) {
            range_desc = new ArrayList<>(inner.range_desc.size());
            range_desc.addAll(inner.range_desc);
        }
        if (!LnkgCustomUtils.isEmpty(inner.range_value)) {
            range_value = new ArrayList<>(inner.range_value.size());
            range_value.addAll(inner.range_value);
        }
        if (!LnkgCustomUtils.isEmpty(inner.image_array)) {
            image_array = new ArrayList<>(inner.image_array.size());
            // Each image path is passed through getAbsoluteIcon, unlike the other lists, whose
            // elements are copied as they are.
            for (String icon : inner.image_array) {
                image_array.add(LnkgCustomUtils.getAbsoluteIcon(icon));
            }
        }
        if (!LnkgCustomUtils.isEmpty(inner.sect_desc)) {
            sect_desc = new ArrayList<>(inner.sect_desc.size());
            sect_desc.addAll(inner.sect_desc);
        }
        if (!LnkgCustomUtils.isEmpty(inner.sect_node)) {
            sect_node = new ArrayList<>(inner.sect_node.size());
            sect_node.addAll(inner.sect_node);
        }
        if (!LnkgCustomUtils.isEmpty(inner.horizon_range)) {
            horizon_range = new ArrayList<>(inner.horizon_range.size());
            horizon_range.addAll(inner.horizon_range);
        }
        if (!LnkgCustomUtils.isEmpty(inner.vertical_range)) {
            vertical_range = new ArrayList<>(inner.vertical_range.size());
            vertical_range.addAll(inner.vertical_range);
        }
        // Only a value_map of exactly two entries is split: element 0 feeds the false branch and
        // element 1 the true branch. For example, [0, 1] gives chbFalseMap 0 and chbTrueMap 1. Any
        // other size leaves both null.
        if (!LnkgCustomUtils.isEmpty(inner.value_map) && inner.value_map.size() == 2) {
            chbFalseMap = inner.value_map.get(0);
            chbTrueMap = inner.value_map.get(1);
        }
        // Same split for the descriptions. For example, ["off", "on"] gives chbFalseDesc "off" and
        // chbTrueDesc "on".
        if (!LnkgCustomUtils.isEmpty(inner.value_desc) && inner.value_desc.size() == 2) {
            chbFalseDesc = inner.value_desc.get(0);
            chbTrueDesc = inner.value_desc.get(1);
        }
        // A two-element range becomes the bounds; for example, [16, 30] gives rangeMin 16 and
        // rangeMax 30. Other sizes leave both null.
        if (!LnkgCustomUtils.isEmpty(inner.range) && inner.range.size() == 2) {
            rangeMin = inner.range.get(0);
            rangeMax = inner.range.get(1);
        }
        // A null or zero step becomes 1, so step is never null or 0 after construction; for
        // example, step 5 stays 5.
        step = (null == inner.step || 0 == inner.step) ? 1 : inner.step;
    }

    /**
     * Compares every field declared in this class except mutex_state, mutexIndex and
     * parent_cfg_name. The nested union_config is compared recursively through this same method.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LnkgCustomConfigItemExport that = (LnkgCustomConfigItemExport) o;

        if (ui_type != that.ui_type) return false;
        if (select_type != that.select_type) return false;
        if (mutex_config_name != null ? !mutex_config_name.equals(that.mutex_config_name) : that.mutex_config_name != null)
            return false;
        if (config_name != null ? !config_name.equals(that.config_name) : that.config_name != null)
            return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (unit != null ? !unit.equals(that.unit) : that.unit != null) return false;
        if (union_config != null ? !union_config.equals(that.union_config) : that.union_config != null)
            return false;
        if (exttype != null ? !exttype.equals(that.exttype) : that.exttype != null) return false;
        if (extra_type != null ? !extra_type.equals(that.extra_type) : that.extra_type != null)
            return false;
        if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
        if (set_value != null ? !set_value.equals(that.set_value) : that.set_value != null)
            return false;
        if (set_params != null ? !set_params.equals(that.set_params) : that.set_params != null)
            return false;
        if (range_desc != null ? !range_desc.equals(that.range_desc) : that.range_desc != null)
            return false;
        if (range_value != null ? !range_value.equals(that.range_value) : that.range_value != null)
            return false;
        if (image_array != null ? !image_array.equals(that.image_array) : that.image_array != null)
            return false;
        if (chbTrueMap != null ? !chbTrueMap.equals(that.chbTrueMap) : that.chbTrueMap != null)
            return false;
        if (chbFalseMap != null ? !chbFalseMap.equals(that.chbFalseMap) : that.chbFalseMap != null)
            return false;
        if (chbTrueDesc != null ? !chbTrueDesc.equals(that.chbTrueDesc) : that.chbTrueDesc != null)
            return false;
        if (chbFalseDesc != null ? !chbFalseDesc.equals(that.chbFalseDesc) : that.chbFalseDesc != null)
            return false;
        if (rangeMin != null ? !rangeMin.equals(that.rangeMin) : that.rangeMin != null)
            return false;
        if (rangeMax != null ? !rangeMax.equals(that.rangeMax) : that.rangeMax != null)
            return false;
        if (step != null ? !step.equals(that.step) : that.step != null) return false;
        if (support_bit != null ? !support_bit.equals(that.support_bit) : that.support_bit != null)
            return false;
        if (start_desc != null ? !start_desc.equals(that.start_desc) : that.start_desc != null)
            return false;
        if (end_desc != null ? !end_desc.equals(that.end_desc) : that.end_desc != null)
            return false;
        if (sect_desc != null ? !sect_desc.equals(that.sect_desc) : that.sect_desc != null)
            return false;
        if (sect_node != null ? !sect_node.equals(that.sect_node) : that.sect_node != null)
            return false;
        if (horizon_range != null ? !horizon_range.equals(that.horizon_range) : that.horizon_range != null)
            return false;
        return vertical_range != null ? vertical_range.equals(that.vertical_range) : that.vertical_range == null;

    }

    /**
     * DefArrayValue是List类型时,初始化默认值
     *
     * @return ArrayList list
     */
    public ArrayList<Integer> getDefArraySetValue() {
        // Returns a new list with set_value's elements when set_value is an ArrayList, otherwise
        // null. The cast is unchecked, so the elements are taken to be Integers.
        ArrayList<Integer> result = null;
        if (set_value instanceof ArrayList) {
            result = new ArrayList<>();
            result.addAll((ArrayList<Integer>) set_value);
        }
        return result;
    }

    /**
     * DefArrayValue是int类型时,初始化默认值
     *
     * @return Integer
     */
    public Integer getDefIntSetValue() {
        Integer result = null;
        if (set_value instanceof Integer) {
            // Returns a new Integer with the same value. The result is null when set_value is not
            // an Integer, including when it is a list.
            result = new Integer((Integer) set_value);
        }
        return result;
    }

    /**
     * 获取需要默认选中的节点
     *
     * @return the setValueIndex
     */
    public int getSetValueIndex() {
        // Starts at 0, which is returned when set_value is not an Integer, or when range_value or
        // range_desc is empty.
        int result = 0;
        if (set_value instanceof Integer) {
            int index = (Integer) set_value;
            if (!(LnkgCustomUtils.isEmpty(range_value) || LnkgCustomUtils.isEmpty(range_desc))) {
                //默认值在range_value中的位置,找不到时选中第一个
                result = range_value.indexOf(index);
                // The int is autoboxed for indexOf; for example, set_value 30 with range_value
                // [10, 30, 60] gives 1. A value not in the list, such as 45, gives -1, which falls
                // back to 0.
                if (result < 0) {
                    result = 0;
                }
            }
        }
        return result;
    }

    /**
     * Combines, in a 31-multiplier chain, the same fields that equals compares, so equal items
     * produce equal hashes.
     */
    @Override
    public int hashCode() {
        int result = mutex_config_name != null ? mutex_config_name.hashCode() : 0;
        result = 31 * result + (config_name != null ? config_name.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + ui_type;
        result = 31 * result + (unit != null ? unit.hashCode() : 0);
        result = 31 * result + (union_config != null ? union_config.hashCode() : 0);
        result = 31 * result + (exttype != null ? exttype.hashCode() : 0);
        result = 31 * result + (extra_type != null ? extra_type.hashCode() : 0);
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + select_type;
        result = 31 * result + (set_value != null ? set_value.hashCode() : 0);
        result = 31 * result + (set_params != null ? set_params.hashCode() : 0);
        result = 31 * result + (range_desc != null ? range_desc.hashCode() : 0);
        result = 31 * result + (range_value != null ? range_value.hashCode() : 0);
        result = 31 * result + (image_array != null ? image_array.hashCode() : 0);
        result = 31 * result + (chbTrueMap != null ? chbTrueMap.hashCode() : 0);
        result = 31 * result + (chbFalseMap != null ? chbFalseMap.hashCode() : 0);
        result = 31 * result + (chbTrueDesc != null ? chbTrueDesc.hashCode() : 0);
        result = 31 * result + (chbFalseDesc != null ? chbFalseDesc.hashCode() : 0);
        result = 31 * result + (rangeMin != null ? rangeMin.hashCode() : 0);
        result = 31 * result + (rangeMax != null ? rangeMax.hashCode() : 0);
        result = 31 * result + (step != null ? step.hashCode() : 0);
        result = 31 * result + (support_bit != null ? support_bit.hashCode() : 0);
        result = 31 * result + (start_desc != null ? start_desc.hashCode() : 0);
        result = 31 * result + (end_desc != null ? end_desc.hashCode() : 0);
        result = 31 * result + (sect_desc != null ? sect_desc.hashCode() : 0);
        result = 31 * result + (sect_node != null ? sect_node.hashCode() : 0);
        result = 31 * result + (horizon_range != null ? horizon_range.hashCode() : 0);
        result = 31 * result + (vertical_range != null ? vertical_range.hashCode() : 0);
        return result;
    }

    public boolean requireDeviceSingle() {
        // Only select_type 1 gives true; the default 0 and any other value give false.
        return select_type == 1;
    }

    public void setMutexState(byte mutex_state) {
        // Values other than MUTEX_STATE_NONE, MUTEX_STATE_CONFIG and MUTEX_STATE_DEFAULT (0, 1, 2)
        // are ignored, and the current state is kept.
        if ((mutex_state == MUTEX_STATE_NONE) || (mutex_state == MUTEX_STATE_DEFAULT) || (mutex_state == MUTEX_STATE_CONFIG))
            this.mutex_state = mutex_state;
    }

    /**
     * @return 返回默认配置项
     */
    public LnkgCustomRuleConfigItemExport toDefaultRuleConfigItem() {
        LnkgCustomRuleConfigItemExport outer = new LnkgCustomRuleConfigItemExport();
        // The rule item's config_name holds the object returned by the base class's
        // deepCloneToNewObject, not this instance. resetMutexOrder then runs on the rule item
        // before its value is set.
        outer.config_name = deepCloneToNewObject();
        outer.resetMutexOrder();
        // An Integer set_value is passed as a single value, and a list is passed as an Integer
        // array of the same length. For a null set_value or any other type, setConfigValueOrg is
        // not called.
        if (set_value instanceof Integer) {
            outer.setConfigValueOrg((Integer) set_value);
        } else if (set_value instanceof ArrayList) {
            ArrayList<Integer> list = (ArrayList<Integer>) set_value;
            outer.setConfigValueOrg(list.toArray(new Integer[list.size()]));
        }
        return outer;
    }
}
