/*
 * Groups analysis records for the login server, devices, DNS and smart config, and supplies
 * reflection-based toString formatting shared by the analysis classes. formatInstance prints
 * public fields as name:value pairs, and getDomByIp maps an int IP back to a domain name by
 * searching the DNS analysis items.
 */
package com.ixnezo.clib;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/*
	for analysis info
 */

public  class ClibAlsInfo {
	
	public ClibAlsLaInfo la_analysis;  ///    全局登录连接服务器的状态
	public ClibAlsDevInfo dev_analysis; ///< 设备登录连接分析信息
    public ClibAlsDnsInfo dns_analysis; ///< dns协议分析信息

    /** 自动化配置分析信息 */
    public ClibAlsSmartConfigInfo smart_config_analysis;

	
	
 /**
  * Uses getFields, so only public fields, inherited ones included, are printed. int arrays go
  * through formatIntArrayToString, other arrays print their elements back to back, and scalars end
  * with a newline. A reflection error stops output at that field but keeps what was already built.
  */
 public static String formatInstance(Object obj) {
 	
 	String valueString ="";
	if(obj==null)
	 valueString="null\n";
	else{
		StringBuilder builder = new StringBuilder();
		Field []fields = obj.getClass().getFields();
		if(fields!=null){
			try{
			for (int j=0; j<fields.length; j++) {
	            Field field = fields [j];
	            builder.append(field.getName()).append(":");
	            if(field.getType().isArray()){
	            	if(field.getType() == int[].class){
	            		int[] tmp = (int[]) field.get(obj);
	            		builder.append(formatIntArrayToString(tmp));
	            	}else{
	            		Object array = field.get(obj);
		            	if(array != null){
		            		int length = Array.getLength(array);
		            		for (int i = 0; i < length; i++) {
		            			builder.append(String.valueOf(Array.get(array, i)));
		            		}
		            	}
	            	}
	            	
	            }else{
	            	builder.append(String.valueOf(field.get(obj))).append("\n");
	            }
	            
	        }
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		// An object with no public fields gives the text "null".
		if(builder.length()==0) valueString="null";
		else valueString = builder.toString();
	}
	return valueString;
}

/**
 * Example: {1,2,3} gives "[1,2,3]", an empty array gives "[]", and null gives "null".
 */
public static String formatIntArrayToString(int[] int_array){
	String str = "null";
	if(int_array == null){
		return str;
	}else{
		str = "[";
		if(int_array.length == 0){
			str+="]";
		}
		for (int i = 0; i < int_array.length; i++) {
			str+=int_array[i];
			if(i!=int_array.length-1){
				str+=",";
			}else{
				str+="]";
			}
		}
		return str;
	}
	
}

private String getDomByIp(int ip) {
    return getDomByIp(this, ip);
}

/**
 * ip: 输入为ip对应的int数据,而非实际输出的十进制表示
 */
public static String getDomByIp(ClibAlsInfo alsInfo, int ip) {
    // Returns the dn of the first DNS item whose ip list contains the value, or "unknown" when
    // none does; the comparison uses the raw int, not dotted text.
    String dom = "unknown";
    if (alsInfo == null) {
        return dom;
    }
    if (alsInfo.dns_analysis.item != null) {
        for (ClibAlsDnsItem alsDnsItem : alsInfo.dns_analysis.item) {
            if (alsDnsItem.ip != null) {
                for (int dnsIp : alsDnsItem.ip) {
                    if (ip == dnsIp) {
                        return alsDnsItem.dn;
                    }
                }
            }
        }
    }
    return dom;
}

    /**
     * 将probe服务器IP转换为域名形式
     */
    public String getCurrentDom() {
        return getDomByIp(la_analysis.ip_probe);
    }
    /**
     * 将la_server的服务器IP转换为域名形式
     */
    public String getLaDom() {
        return getDomByIp(la_analysis.ip_linkserver);
    }

    @Override
    public String toString() {
        return formatInstance(this);
    }
}
