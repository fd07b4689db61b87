// Stand-in for the host platform API: reflection helpers.
package kd.bos.orm.util;

import java.lang.reflect.Method;
import java.util.Arrays;

public class ReflectionUtils {

    private ReflectionUtils() {
    }

    /** The method declared in the class or a superclass (any visibility), or null. */
    public static Method findMethod(Class<?> type, String name, Class<?>... paramTypes) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && (paramTypes == null || Arrays.equals(m.getParameterTypes(), paramTypes))) {
                    return m;
                }
            }
        }
        return null;
    }

    public static void makeAccessible(Method method) {
        if (method != null && !method.isAccessible()) {
            method.setAccessible(true);
        }
    }
}
