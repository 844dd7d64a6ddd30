/*
 * Reports whether a light supports a given implementation interface class.
 */
package com.galmevo.comm.light.impl;

public interface LightSupportInterface {
    public boolean isSupportLightImpl(Class<?> cls);
}
