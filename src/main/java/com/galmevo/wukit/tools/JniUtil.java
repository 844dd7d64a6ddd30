package com.galmevo.wukit.tools;

import com.galmevo.wukit.data.ClassCopyField;
import com.galmevo.wukit.data.ClassCopyInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * JNI辅助工具: 为动态库描述Java数据类
 */
public final class JniUtil {
    private JniUtil() {
    }

    /**
     * Java类名转为JNI类名, 如 "com.galmevo.wukit.data.ClibInfo" 转为 "com/galmevo/wukit/data/ClibInfo"
     */
    public static String toJniClassName(String className) {
        return className.replace('.', '/');
    }

    public static String toJniClassName(Class<?> cls) {
        return toJniClassName(cls.getName());
    }

    /**
     * 获取类的复制信息. The fields follow the class's static memberSequence(), which may also
     * name inherited fields; a class without one gives its instance fields, superclass fields
     * first. A listed name with no such field is logged and left out.
     */
    public static ClassCopyInfo getCopyInfo(Class<?> cls) {
        ClassCopyInfo info = new ClassCopyInfo();
        info.mName = toJniClassName(cls);
        info.mFields = new ArrayList<>();
        for (String name : memberSequence(cls)) {
            Field field = findField(cls, name);
            if (field == null) {
                Log.Clib.e("copy info: no field " + name + " in " + cls.getName());
                continue;
            }
            Class<?> type = field.getType();
            ClassCopyField copyField = new ClassCopyField();
            copyField.mName = name;
            copyField.mType = toJniSignature(type);
            copyField.mIsPrimitive = isPrimitive(type);
            info.mFields.add(copyField);
        }
        return info;
    }

    /**
     * JNI字段签名, 如 int 为 "I", String 为 "Ljava/lang/String;", byte[] 为 "[B"
     */
    private static String toJniSignature(Class<?> type) {
        if (type.isArray()) {
            return "[" + toJniSignature(type.getComponentType());
        }
        if (type == int.class) return "I";
        if (type == long.class) return "J";
        if (type == boolean.class) return "Z";
        if (type == byte.class) return "B";
        if (type == short.class) return "S";
        if (type == char.class) return "C";
        if (type == float.class) return "F";
        if (type == double.class) return "D";
        if (type == void.class) return "V";
        return "L" + toJniClassName(type) + ";";
    }

    /**
     * Primitives and strings, and arrays of them, are copied directly; any other class needs its
     * own copy info.
     */
    private static boolean isPrimitive(Class<?> type) {
        while (type.isArray()) {
            type = type.getComponentType();
        }
        return type.isPrimitive() || type == String.class;
    }

    private static String[] memberSequence(Class<?> cls) {
        try {
            Method method = cls.getMethod("memberSequence");
            if (Modifier.isStatic(method.getModifiers())) {
                return (String[]) method.invoke(null);
            }
        } catch (NoSuchMethodException e) {
            // 没有成员序列, 使用声明顺序
        } catch (Exception e) {
            Log.Clib.e("copy info: memberSequence of " + cls.getName() + " failed, " + e);
        }
        List<String> names = new ArrayList<>();
        addFieldNames(cls, names);
        return names.toArray(new String[0]);
    }

    private static void addFieldNames(Class<?> cls, List<String> names) {
        if (cls == null || cls == Object.class) {
            return;
        }
        addFieldNames(cls.getSuperclass(), names);
        for (Field field : cls.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                names.add(field.getName());
            }
        }
    }

    private static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // 查找父类
            }
        }
        return null;
    }
}
