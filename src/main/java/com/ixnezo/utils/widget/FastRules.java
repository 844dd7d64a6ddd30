/*
 * A serializable rule record holding an id, a name and a validity flag.
 */
package com.ixnezo.utils.widget;

import java.io.Serializable;

public class FastRules implements Serializable {
    public int     rule_id;
    public String rule_name;
    public boolean isVaild;
    public FastRules()
    {

    }
    public FastRules(int id,String mName,boolean mValid)
    {
        isVaild=mValid;
        rule_id=id;
        rule_name=mName;
    }

    @Override
    public String toString() {
        StringBuilder sb=new StringBuilder();
        // Id 3, name "On" and valid true give {rule_id:"3",rule_name:"On",isVaild:"true"}, with a
        // trailing comma so several records can be joined into a list body.
        sb.append("{rule_id:\"").append(rule_id).append("\"");
        sb.append(",");
        sb.append("rule_name:\"").append(rule_name).append("\"");
        sb.append(",");
        sb.append("isVaild:\"").append(isVaild).append("\"");
        sb.append("},");
        return sb.toString();
    }
}
