/*
 * Looks up declared methods and fields by walking from a class up through its superclasses, makes
 * the first match accessible, and invokes methods reflectively.
 */
package com.ixnezo.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射工具: 在类及其父类中查找方法和字段, 找不到时返回null。
 */
public class ReflectUtils {

    public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        // Starting at the subclass means a member declared there hides one with the same signature
        // in a parent; the loop ends after Object.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                // Parameter types must match the declaration exactly; a subtype does not match.
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // 继续在父类中查找
            }
        }
        return null;
    }

    public static Field getField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // 继续在父类中查找
            }
        }
        return null;
    }

    /** 调用方法; method为null时返回null, 调用失败时抛出 */
    public static Object invokeMethod(Method method, Object target, Object... args)
            throws IllegalAccessException, InvocationTargetException {
        if (method == null) {
            // A null result here looks the same as a method that returned null.
            return null;
        }
        if (!method.isAccessible()) {
            method.setAccessible(true);
        }
        // For static methods target may be null; exceptions thrown inside the method arrive
        // wrapped in InvocationTargetException.
        return method.invoke(target, args);
    }
}
