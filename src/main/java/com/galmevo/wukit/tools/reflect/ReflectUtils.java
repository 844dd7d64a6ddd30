package com.galmevo.wukit.tools.reflect;

import java.lang.reflect.Field;

public final class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * Sets a field of target by name, also a private one.
     *
     * @param searchSuper also look for the field in the superclasses of target's class
     * @param accessible  reach the field even if it is not accessible from here
     * @return whether the field was found and set
     */
    public static boolean setField(Object target, String name, Object value,
                                   boolean searchSuper, boolean accessible) {
        if (target == null || name == null) {
            return false;
        }
        for (Class<?> cls = target.getClass(); cls != null; cls = searchSuper ? cls.getSuperclass() : null) {
            try {
                Field field = cls.getDeclaredField(name);
                if (accessible) {
                    field.setAccessible(true);
                }
                field.set(target, value);
                return true;
            } catch (NoSuchFieldException e) {
                // try the superclass
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
}
