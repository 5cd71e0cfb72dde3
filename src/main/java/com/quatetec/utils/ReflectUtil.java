package com.quatetec.utils;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Calls a method, hidden ones included, by name on an object.
 */
public class ReflectUtil {

    /** The method's result, or null when it is missing or fails. */
    public static Object invoke(Object target, String method, Class[] types, Object[] args) {
        try {
            Method m = target.getClass().getMethod(method, types);
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (Exception e) {
            Log.e("ReflectUtil", "invoke " + method + ": " + e);
            return null;
        }
    }
}
