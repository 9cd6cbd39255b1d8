package com.pririlia.easyword.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ReflectUtil {

    /**
     * Instance fields of the class and of its superclasses; static and synthetic fields are left out.
     */
    public static List<Field> getFieldList(Class<?> clazz) {
        List<Field> result = new ArrayList<>();
        // Subclass fields come first, then those of each superclass. A field name declared at two
        // levels appears twice.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    result.add(field);
                }
            }
        }
        return result;
    }

    /**
     * The field's value, private fields included.
     */
    public static Object getFieldValue(Object obj, Field field) {
        try {
            field.setAccessible(true);
            return field.get(obj);
        } catch (IllegalAccessException e) {
            // Turned unchecked, so callers need not catch it.
            throw new IllegalArgumentException(e);
        }
    }
}
