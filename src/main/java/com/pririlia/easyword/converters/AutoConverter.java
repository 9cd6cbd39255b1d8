/*
 * Picks a converter from the runtime type of the value and passes the key and the value to it,
 * using the instance registered in DefaultConverters under that converter's class name. Iterables
 * become lists, byte arrays and input streams become pictures, and everything else, null included,
 * becomes a string.
 */
package com.pririlia.easyword.converters;

import com.pririlia.easyword.constants.DefaultConverters;
import com.pririlia.easyword.model.WriteData;

import java.io.InputStream;

/**
 * 自动转换器，按数据类型选择转换器
 *
 */
public class AutoConverter implements Converter
{

    @Override
    public WriteData convertToWriteData(String key, Object obj)
    {
        Class<? extends Converter> converterClass = StringConverter.class;
        // Iterable is tested first; any other value goes to StringConverter unless it is a byte
        // array or an input stream.
        if (obj instanceof Iterable)
        {
            converterClass = ListConverter.class;
        }
        else if (obj instanceof byte[] || obj instanceof InputStream)
        {
            converterClass = PictureConverter.class;
        }
        return DefaultConverters.getConverter(converterClass.getName()).convertToWriteData(key, obj);
    }
}
