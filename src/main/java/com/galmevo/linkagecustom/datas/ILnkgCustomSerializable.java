package com.galmevo.linkagecustom.datas;

import java.io.Serializable;

/**
 * Description : 联动自定义对外提供的可序列化接口
 */

public interface ILnkgCustomSerializable extends Serializable {

}
