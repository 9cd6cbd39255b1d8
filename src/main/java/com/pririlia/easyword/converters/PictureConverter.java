/*
 * Wraps a value as PICTURE WriteData, keeping the raw object as its value; only a String value is
 * also copied into the string value.
 */
package com.pririlia.easyword.converters;

import com.pririlia.easyword.enums.DataTypeEnum;
import com.pririlia.easyword.model.WriteData;

/**
 * 图片对象转换器
 *
 */
public class PictureConverter implements Converter
{

    @Override
    public WriteData convertToWriteData(String key, Object obj)
    {
        WriteData writeData = new WriteData(key);
        writeData.setKey(key);
        writeData.setValue(obj);
        writeData.setDataType(DataTypeEnum.PICTURE);
        if (obj instanceof String)
        {
            writeData.setStringValue((String) obj);
        }
        return writeData;
    }
}
