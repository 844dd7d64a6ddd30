package com.galmevo.wukit.protocol.dict;

/**
 * 视特定设备要实现的值解析接口。用于对键值对里的value进行针对特定设备现场解析和设置
 */
public interface DictValueParser {

    /**
     * 特定设备如果需要设置额外的（特定的）设置参数，只需要实现该接口！<br/>
     * @return 如果该key不是该设备额外的key，则会返回true
     */
    boolean checkSetValueParams(String key, Object... params);

    /**
     * 特定设备如果需要获取额外的（特定的）设置参数，只需要实现该接口！
     * @return 如果该key不是该设备额外的key，则会返回true
     */
    boolean checkGetValueParams(String key, Object ...params);

    /**
     * 特定设备如果有些字段需要明确定义值的设置和解析器，可以自定义DictValueParser接口
     * 并通过该方法获取字段的值，比如：二代设备底层对开关定义的值为 1 或 0，当取出为1时，
     * 需要转换成打开；为0时转换成关闭。所以二代设备有些字段需要该解析器，对原始获取到的
     * 值进行转换。<br/>
     * 用户如果需要更改某些默认字段的数据内容，可以通过实现该方法，在此方法中直接先取出
     * key对应的value，然后再对该value进行解析和转换
     * 
     * @param key 用户要获取的key值
     * @param params 获取值要用到的额外数值
     * @return 返回的字符串值
     */
    String getValue(String key, Object... params);

    /**
     * 设置key对应的值
     *
     * @param key 用户要设置的key值
     * @param params 设置值要用到的数值
     * @return 余下未操作的数值。例如：params 中传入{“4”, “abcd”, “100”}，
     * 用户对数据进行取值时只用到”4“和”abcd“，则返回余下的{“100”}
     */
    String setValue(String key, Object... params);
}
