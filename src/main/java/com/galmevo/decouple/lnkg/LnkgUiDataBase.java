package com.galmevo.decouple.lnkg;

import java.io.Serializable;

/**
 * 联动UI相关的数据基类
 * <p>
 * 每个模块可能用得上的UI数据，都应该继承这个类。
 * </p>
 */
public abstract class LnkgUiDataBase implements Serializable {
}
