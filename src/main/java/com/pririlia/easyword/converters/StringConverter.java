/*
 * Turns any value into string WriteData: null becomes the empty string, a String is kept and
 * anything else goes through String.valueOf.
 */
package com.pririlia.easyword.converters;

import com.pririlia.easyword.model.WriteData;

/**
 * 字符串转换器
 *
 */
public class StringConverter implements Converter
{

    @Override
    public WriteData convertToWriteData(String key, Object obj)
    {
        if (obj == null)
        {
            return new WriteData(key, "");
        }
        if (obj instanceof String)
        {
            return new WriteData(key, (String) obj);
        }
        return new WriteData(key, String.valueOf(obj));
    }
}
