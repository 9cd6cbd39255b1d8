/*
 * Turns a Map or any other object into a flat list of WriteData, one entry per map entry or per
 * field. Every map value goes through AutoConverter under its map key. Object fields use the
 * WordProperty name and converter when annotated, otherwise the field name and AutoConverter.
 */
package com.pririlia.easyword.converters;

import com.pririlia.easyword.annotation.WordProperty;
import com.pririlia.easyword.constants.DefaultConverters;
import com.pririlia.easyword.model.WriteData;
import com.pririlia.easyword.util.ReflectUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bean转换工具类
 *
 */
public class BeanConverter
{

    /**
     * Bean转换为WriteData
     *
     * @param bean Bean
     * @return WriteData
     */
    public static List<WriteData> beanToWriteData(Object bean)
    {
        List<WriteData> result = new ArrayList<>();
        if (bean instanceof Map)
        {
            // The map is read as having String keys; each entry is converted in the map's own
            // iteration order.
            Set<Map.Entry<String, Object>> set = ((Map<String, Object>) bean).entrySet();
            for (Map.Entry<String, Object> entry : set)
            {
                Converter converter = DefaultConverters.getConverter(AutoConverter.class.getName());
                result.add(converter.convertToWriteData(entry.getKey(), entry.getValue()));
            }
        }
        else
        {
            List<Field> fieldList = ReflectUtil.getFieldList(bean.getClass());
            for (Field field : fieldList)
            {
                WordProperty wordProperty = field.getAnnotation(WordProperty.class);
                // An annotation with an empty value still falls back to the field name, so a field
                // "amount" annotated only to change its converter keeps the key "amount".
                String key = wordProperty == null || wordProperty.value().isEmpty() ? field.getName() : wordProperty.value();
                // The annotated converter class is looked up through DefaultConverters, so any
                // class other than the prefilled ones is created once through its no-argument
                // constructor and then reused.
                Converter converter = wordProperty != null ? DefaultConverters.getConverter(wordProperty.converter().getName()) : DefaultConverters.getConverter(AutoConverter.class.getName());
                result.add(converter.convertToWriteData(key, ReflectUtil.getFieldValue(bean, field)));
            }
        }
        return result;
    }
}
