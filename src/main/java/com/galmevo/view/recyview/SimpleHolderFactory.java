/*
 * Creates a holder for a view type by inflating that layout id, choosing the holder class, and
 * calling its (View) constructor by reflection. The class comes from the root view's tag or,
 * without a tag, from the data class the adapter registered for that layout. Reflection failures
 * and a missing holder class both surface as IllegalArgumentException naming the layout resource.
 */
package com.galmevo.view.recyview;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

/**
 * 通用Holder工厂: viewType即数据的LayoutId. Holder类取布局根视图的android:tag
 * (如 com.galmevo.view.recyview.data.SimpleTextData$SimpleTextHolder, 内部类也可用'.');
 * 没有tag时取该布局对应数据类中的Holder内部类(或包含该数据类的Holder类).
 * Holder需有(View)构造函数.
 */
public class SimpleHolderFactory extends BaseHolderFactory {
    /** 布局ID对应的数据类, 由适配器在取条目类型时登记 */
    private final SparseArray<Class<?>> mDataClasses = new SparseArray<>();

    /**
     * Package-private, so only the adapter registers. A later registration for the same layout id
     * replaces the earlier one.
     */
    void putDataClass(int viewType, Class<?> dataClass) {
        mDataClasses.put(viewType, dataClass);
    }

    @Override
    public BaseHolder buildHolder(ViewGroup parent, int viewType) {
        // The view is not attached to the parent here; RecyclerView adds it itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        Object tag = itemView.getTag();
        try {
            // A tag always takes priority. The registered data class is used only when the root
            // view has no tag.
            Class<?> holderClass = tag != null ? findClass(tag.toString().trim())
                    : findHolderOfData(mDataClasses.get(viewType));
            if (holderClass == null) {
                throw new IllegalArgumentException("No holder for layout "
                        + parent.getResources().getResourceName(viewType));
            }
            Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
            // Allows holders whose constructor or class is not public.
            constructor.setAccessible(true);
            // The constructor of a non-static inner class also takes its outer instance, so the
            // (View) lookup fails for it. Holders must therefore be top-level or static nested
            // classes.
            return (BaseHolder) constructor.newInstance(itemView);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't build holder for layout "
                    + parent.getResources().getResourceName(viewType), e);
        }
    }

    /**
     * 依次把最后的'.'换成'$', 以支持内部类的源码写法
     */
    private static Class<?> findClass(String name) throws ClassNotFoundException {
        // For "a.b.Outer.Inner.Holder", the names tried are a.b.Outer.Inner.Holder, then
        // a.b.Outer.Inner$Holder, then a.b.Outer$Inner$Holder, stopping at the first that loads.
        String tryName = name;
        while (true) {
            try {
                return Class.forName(tryName);
            } catch (ClassNotFoundException e) {
                int dot = tryName.lastIndexOf('.');
                if (dot < 0) {
                    // Runs out of dots only after every form has failed. The exception reports the
                    // name as written in the tag, not the last form tried.
                    throw new ClassNotFoundException(name);
                }
                tryName = tryName.substring(0, dot) + '$' + tryName.substring(dot + 1);
            }
        }
    }

    private static boolean isHolderClass(Class<?> cls) {
        // Abstract classes are skipped because they cannot be instantiated.
        return cls != null && BaseHolder.class.isAssignableFrom(cls)
                && !Modifier.isAbstract(cls.getModifiers());
    }

    /**
     * 数据类(或其父类)中的Holder内部类, 或数据类所在的Holder类
     */
    private static Class<?> findHolderOfData(Class<?> dataClass) {
        // Walks from the data class up through its superclasses, stopping before BaseHolderData.
        // Holder classes declared in a subclass win over those in its parents. If one class
        // declares several holder classes, the pick depends on getDeclaredClasses order.
        for (Class<?> cls = dataClass; cls != null && cls != BaseHolderData.class;
             cls = cls.getSuperclass()) {
            for (Class<?> inner : cls.getDeclaredClasses()) {
                if (isHolderClass(inner)) {
                    return inner;
                }
            }
            // Covers a data class nested inside its holder: the enclosing holder class is
            // returned.
            if (isHolderClass(cls.getDeclaringClass())) {
                return cls.getDeclaringClass();
            }
        }
        return null;
    }
}
