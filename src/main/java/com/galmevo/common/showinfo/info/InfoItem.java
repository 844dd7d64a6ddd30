/*
 * Describes one row of debug text and produces it by reflection. The Builder resolves field or
 * method names on a class once, and refreshMsg later reads them from a target object and turns the
 * values into mMsg through an IFormat. An item with a nested item reads only its first field,
 * caches that object in the ReflectCache and lets the nested item format it. The latest text stays
 * in mMsg and is returned even when a refresh does nothing or fails, so a row keeps its previous
 * value.
 */
package com.galmevo.common.showinfo.info;

import android.support.annotation.NonNull;

import com.ixnezo.utils.ReflectUtils;
import com.galmevo.common.showinfo.ReflectCache;
import com.galmevo.common.showinfo.info.impl.DefaultFormat;
import com.galmevo.common.showinfo.info.impl.IFormat;
import com.galmevo.common.showinfo.info.impl.IItemClickListener;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 该类为log调试信息的封装
 * <br/>
 * <i>该类通过反射读取设备信息对象中的字段或方法</i>
 * <i>见 {@link InfoBuildHelper}</i>
 * <br/>
 * <br/>
 * <i>该类中nestItem允许嵌套读取, 外层项读取字段得到的对象交给嵌套项继续
 * 通过refreshMsg(Object, Object, ReflectCache)生成显示信息</i>
 */
public class InfoItem {

    /**
     * A free integer slot; InfoBuildHelper uses it as the tap counter of its unlock listener.
     */
    public int arg1;

    public IItemClickListener mItemClickListener;

    private String mTitle = "";
    private String mMsg = "";
    /*反射目标对象的类*/
    private Class mInfoClazz;
    /*反射目标对象字段*/
    private Field[] mField;
    /**
     * When set, the method takes priority over the fields in refreshMsg.
     */
    private Method mMethod;
    /*log原始数据*/
    public Object mData;

    // 是否不显示
    private boolean isInvisible;

    /**
     * Receives the object read through the first field, and refreshes only when that object's
     * class matches its own.
     */
    private InfoItem mNestItem;
    private IFormat iFormat;

    /**
     * When set, refreshMsg also keeps the first raw value in mData for getNestData.
     */
    private boolean isArrayItem;

    private InfoItem(){

    }

    /**
     * 复制log项
     * @param item {@link InfoItem}
     * */
    public InfoItem(@NonNull InfoItem item) {
        // Copies only the reflection setup, title and format; arg1, the listener, the hidden flag,
        // mData and the array flag keep their defaults, and mMsg starts empty. The nested item and
        // the field array are shared by reference, not copied.
        this.mInfoClazz = item.mInfoClazz;
        this.mField = item.mField;
        this.mMethod = item.mMethod;
        this.mNestItem = item.mNestItem;
        this.mTitle = item.mTitle;
        this.iFormat = item.iFormat;
    }

    public String getMsg() {
        return mMsg;
    }

    public Object getNestData() {
        // Follows the nested chain to the innermost item and returns its mData, which is set only
        // on array items.
        return mNestItem != null ? mNestItem.getNestData() : mData;
    }

    public String getTitle() {
        return mTitle;
    }

    public final boolean invisible() {
        return isInvisible;
    }


    /**
     * 刷新该log项
     * @param msgRoot 调用者对象
     * @param holderTarget 反射对象
     * @param cache 已反射的缓存
     * */
    public String refreshMsg(Object msgRoot, Object holderTarget, ReflectCache cache) {
        // This reads as (the target is non-null and its exact class equals mInfoClazz) or
        // mInfoClazz is null; a subclass target does not match, and any mismatch leaves mMsg
        // unchanged.
        if (holderTarget != null && mInfoClazz == holderTarget.getClass() ||
            mInfoClazz == null) {
            try {
                if (mMethod != null) {
                    Object value = ReflectUtils.invokeMethod(mMethod, holderTarget);
                    // A null return keeps the previous text.
                    if(value != null){
                        mMsg = value.toString();
                    }
                } else if (mField != null) {
                    if (mNestItem != null) {
                        // The key is the nested item's class plus the outer field name, for
                        // example TcpDevStat with tcp_dev_stat, so other items reading the same
                        // member reuse the object already fetched into this cache.
                        Object obj = cache.get(mNestItem.mInfoClazz, mField[0].getName());
                            /*找缓存*/
                        if (obj == null) {
                            obj = mField[0].get(holderTarget);
                            // Null results are not cached, so the field is read again on the next
                            // refresh.
                            if (obj != null) {
                                cache.add(mNestItem.mInfoClazz, mField[0].getName(), obj);
                            }
                        }
                        // If obj is null, the nested item skips its read unless it has no class,
                        // and its earlier text is returned.
                        mMsg = mNestItem.refreshMsg(msgRoot, obj, cache);
                    } else {
                        Object[] values = new Object[mField.length];
                        for (int i = 0; i < mField.length; i++) {
                            values[i] = mField[i].get(holderTarget);
                        }
                        if(isArrayItem) {
                            mData = values[0];
                        }
                        // The format receives the values in field order; with two fields, values
                        // holds two entries.
                        mMsg = iFormat.format(msgRoot, values);
                    }
                } else {
                        /*直接利用信息来源来转*/
                    mMsg = iFormat.format(msgRoot);
                }

            } catch (IllegalAccessException e) {
                // Failures are only printed, so mMsg keeps the value it had before this call.
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mMsg;
    }

    public void setArrayItem(boolean arrayItem) {
        // The flag is passed down the nested chain so the innermost item, the one that reads the
        // actual fields, stores its raw value.
        isArrayItem = arrayItem;
        if (null != mNestItem) {
            mNestItem.setArrayItem(arrayItem);
        }
    }

    /**
     * Passing true hides the item; returns this for chaining.
     */
    public InfoItem setInvisible(boolean show) {
        isInvisible = show;
        return this;
    }

    public InfoItem setTitle(String title) {
        if (title != null) {
            mTitle = title;
        }

        return this;
    }

    public static class Builder {

        private Class clazz;
        private String[] field;
        private String method;
        private String title;
        private InfoItem infoItem;
        private IFormat iFormat;

        public InfoItem build(){
            Field[] field = null;
            // Each name must exist on clazz, otherwise build throws IllegalArgumentException, so a
            // wrong field name fails when the item is created rather than at refresh.
            if (this.field != null && this.field.length > 0) {
                field = new Field[this.field.length];
                for (int i = 0; i < this.field.length; i++) {
                    field[i] =  ReflectUtils.getField(clazz, this.field[i]);
                    if (field[i] == null) {
                        throw new IllegalArgumentException(
                            "<init>InfoItem error param:cls " + clazz.getName() +
                            ", field " + this.field[i]);
                    }
                    field[i].setAccessible(true);
                }
            }

            Method method = null;
            if(this.method != null){
                // Unlike a field, a method that cannot be found is not an error; the item is then
                // left with no method.
                method = ReflectUtils.getMethod(clazz, this.method);
                if(method != null){
                    method.setAccessible(true);
                }
            }

            InfoItem ret = new InfoItem();
            ret.mNestItem = infoItem;
            ret.mInfoClazz = clazz;
            ret.mTitle = this.title == null ? "" : title;
            ret.mMsg = "";
            ret.mField = field;
            ret.mMethod =method;
            // Because the format is never left null, refreshMsg can call iFormat without checking
            // it.
            ret.iFormat = this.iFormat == null ? new DefaultFormat() : this.iFormat;

            return ret;
        }

        /**
         * 设置属性所在的class
         * */
        public Builder setClass(@NonNull Class clazz){
            this.clazz = clazz;
            return this;
        }

        /**
         * 设置显示属性
         * */
        public Builder setField(@NonNull String... field){
            this.field = field;
            return this;
        }

        /**
         * 获取属性的方式
         */
        public Builder setMethod(@NonNull String method){
            this.method = method;
            return this;
        }

        /**
         * 函数嵌套调用
         * */
        public Builder setNestItem(InfoItem item){
            this.infoItem = item;
            return this;
        }

        public Builder setRefreshCallBack(IFormat format){
            this.iFormat = format;
            return this;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }
    }

}
