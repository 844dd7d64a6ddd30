package com.galmevo.wukit.tools.system;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Null-safe helpers for arrays and collections, and conversions between boxed lists and
 * primitive arrays.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    static ArrayUtil newInstance() {
        return new ArrayUtil();
    }

    // ======================== empty checks: null counts as empty ========================

    public boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public boolean isEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    public boolean isEmpty(short[] array) {
        return array == null || array.length == 0;
    }

    public boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public boolean isEmpty(long[] array) {
        return array == null || array.length == 0;
    }

    // ======================== arrays to lists ========================

    /**
     * The elements as a new modifiable list; null gives an empty list.
     */
    public <T> List<T> asList(T[] array) {
        List<T> list = new ArrayList<>();
        if (array != null) {
            java.util.Collections.addAll(list, array);
        }
        return list;
    }

    public List<Byte> asList(byte... values) {
        List<Byte> list = new ArrayList<>();
        if (values != null) {
            for (byte value : values) {
                list.add(value);
            }
        }
        return list;
    }

    public List<Integer> asList(int... values) {
        List<Integer> list = new ArrayList<>();
        if (values != null) {
            for (int value : values) {
                list.add(value);
            }
        }
        return list;
    }

    public List<Long> asList(long... values) {
        List<Long> list = new ArrayList<>();
        if (values != null) {
            for (long value : values) {
                list.add(value);
            }
        }
        return list;
    }

    // ======================== collections to arrays ========================

    /**
     * Null gives null; a null element gives 0.
     */
    public byte[] toByteArray(Collection<Byte> values) {
        return (byte[]) toPrimitiveArray(values, byte.class);
    }

    public int[] toIntArray(Collection<Integer> values) {
        return (int[]) toPrimitiveArray(values, int.class);
    }

    public long[] toLongArray(Collection<Long> values) {
        return (long[]) toPrimitiveArray(values, long.class);
    }

    private Object toPrimitiveArray(Collection<? extends Number> values, Class<?> type) {
        if (values == null) {
            return null;
        }
        Object array = Array.newInstance(type, values.size());
        int i = 0;
        for (Number value : values) {
            Array.set(array, i++, value == null ? (byte) 0 : value);
        }
        return array;
    }

    /**
     * Array of the elements' class, taken from the first element; null for a null or empty list.
     */
    @SuppressWarnings("unchecked")
    public <T> T[] toArray(List<T> list) {
        if (isEmpty(list)) {
            return null;
        }
        T[] array = (T[]) Array.newInstance(list.get(0).getClass(), list.size());
        return list.toArray(array);
    }

    /**
     * Array of the given array type, primitive ones included: (List of Integer, int[].class)
     * gives an int[]. Null gives null.
     */
    @SuppressWarnings("unchecked")
    public <A> A toArray(List<?> list, Class<A> arrayType) {
        if (list == null) {
            return null;
        }
        Object array = Array.newInstance(arrayType.getComponentType(), list.size());
        for (int i = 0; i < list.size(); i++) {
            Array.set(array, i, list.get(i));
        }
        return (A) array;
    }

    // ======================== compare and copy ========================

    /**
     * Same members in any order; two nulls are equal.
     */
    public boolean compareLongArray(long[] a, long[] b) {
        if (a == null || b == null) {
            return a == b;
        }
        long[] sortA = a.clone();
        long[] sortB = b.clone();
        java.util.Arrays.sort(sortA);
        java.util.Arrays.sort(sortB);
        return java.util.Arrays.equals(sortA, sortB);
    }

    /**
     * Same elements in the same order, by equals; two nulls are equal.
     */
    public boolean compareObjectList(List<?> a, List<?> b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.equals(b);
    }

    /**
     * Both lists exist and hold as many elements.
     */
    public boolean sizeEqual(List<?> a, List<?> b) {
        return a != null && b != null && a.size() == b.size();
    }

    public boolean isInLongArray(long value, long[] array) {
        if (array != null) {
            for (long item : array) {
                if (item == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A new array holding the same elements; null gives null.
     */
    public <T> T[] copy(T[] src) {
        return src == null ? null : java.util.Arrays.copyOf(src, src.length);
    }

    /**
     * The numbers from min to max inclusive, step apart, as text: (0, 20, 10) gives "0", "10",
     * "20".
     */
    public List<String> getNumValues(int min, int max, int step) {
        List<String> values = new ArrayList<>();
        for (int i = min; i <= max; i += step) {
            values.add(String.valueOf(i));
        }
        return values;
    }
}
