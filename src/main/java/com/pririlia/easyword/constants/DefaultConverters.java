/*
 * Caches Converter instances by fully qualified class name, starting with the auto, string and
 * list converters. getConverter returns the cached instance for a name. For any other name it
 * loads the class by reflection, builds it with the no-argument constructor and caches it, so
 * later callers share one instance per class name.
 */
package com.pririlia.easyword.constants;

import com.pririlia.easyword.converters.AutoConverter;
import com.pririlia.easyword.converters.Converter;
import com.pririlia.easyword.converters.ListConverter;
import com.pririlia.easyword.converters.StringConverter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 默认转换器
 *
 */
public class DefaultConverters
{
    /**
     * 默认转换器
     */
    private final static Map<String, Converter> DEFAULT_CONVERTERS = new ConcurrentHashMap<>();

    static
    {
        DEFAULT_CONVERTERS.put(AutoConverter.class.getName(), new AutoConverter());
        DEFAULT_CONVERTERS.put(StringConverter.class.getName(), new StringConverter());
        DEFAULT_CONVERTERS.put(ListConverter.class.getName(), new ListConverter());
    }

    /**
     * 获取默认转换器
     *
     * @param className 转换器类
     * @return 转换器
     */
    public static Converter getConverter(String className)
    {
        Converter converter = DEFAULT_CONVERTERS.get(className);
        if (converter == null)
        {
            try
            {
                // Both reflective failures are rethrown as IllegalArgumentException: a class name
                // that cannot be found, or a class that cannot be built without arguments.
                Class<?> clazz = Class.forName(className);
                Converter c = (Converter) clazz.newInstance();
                DEFAULT_CONVERTERS.put(className, c);
                return c;
            }
            catch (ClassNotFoundException e)
            {
                throw new IllegalArgumentException("找不到对应的转换器类", e);
            }
            catch (IllegalAccessException | InstantiationException e)
            {
                throw new IllegalArgumentException("转换器必须提供无参构造器", e);
            }
        }
        return converter;
    }
}
