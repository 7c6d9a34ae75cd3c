/*
 * Tests by name, via reflection, whether an object's class or any of its superclasses has a given
 * name, or whether any interface they directly declare contains it. The varargs form stops at the
 * first name that matches. The single-name form checks interfaces before classes and turns any
 * reflection exception into a logged false.
 */
package com.cyratra.android.utils;

public class TBLInstanceOfUtils {

    private static final String TAG = TBLInstanceOfUtils.class.getSimpleName();

    // Matches by name against the object's class hierarchy and the interfaces of each class in it
    public static boolean instanceOf(Object obj, String... classNames) {
        for (String clsName : classNames) {
            if (instanceOf(obj, clsName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean instanceOf(Object obj, String className) {
        if (obj == null) {
            return false;
        }
        try {
            Class<?> clazz = obj.getClass();
            // Interfaces match by substring of their toString text, while classes need the exact
            // fully qualified name, so a short fragment can match an interface but never a class.
            return doesObjectImplementInterface(clazz, className) || doesObjectExtendClass(clazz, className);
        } catch (Exception e) {
            TBLLogger.e(TAG, "Exception: ", e);
        }
        return false;
    }

    private static boolean doesObjectImplementInterface(Class<?> clazz, String interfaceName) {
        while (clazz != null) {
            if (iterateClassInterfaces(clazz, interfaceName)) {
                return true;
            }
            clazz = clazz.getSuperclass();
        }
        return false;
    }

    private static boolean iterateClassInterfaces(Class<?> clazz, String interfaceName) {
        // getInterfaces lists only the interfaces this class declares directly, not
        // superinterfaces; the caller's superclass walk covers what each ancestor declares.
        final Class<?>[] interfaces = clazz.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            Class<?> c = interfaces[i];
            // Class.toString gives "interface " followed by the full name, so contains matches any
            // part of that text.
            if (c != null && c.toString().contains(interfaceName)) {
                return true;
            }
        }
        return false;
    }

    private static boolean doesObjectExtendClass(Class<?> clazz, String name) {
        while (clazz != null) {
            if (clazz.getName().equals(name)) {
                return true;
            }
            clazz = clazz.getSuperclass();
        }
        return false;
    }
}
