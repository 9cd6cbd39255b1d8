/*
 * Converts an iterable into LIST WriteData that keeps the raw object as its value. Each element
 * becomes one row of WriteData through BeanConverter, so a list of beans turns into one row of
 * field entries per element.
 */
package com.pririlia.easyword.converters;

import com.pririlia.easyword.enums.DataTypeEnum;
import com.pririlia.easyword.model.WriteData;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表对象转换器
 *
 */
public class ListConverter implements Converter
{

    @Override
    public WriteData convertToWriteData(String key, Object objList)
    {
        WriteData writeData = new WriteData(key);
        writeData.setKey(key);
        writeData.setValue(objList);
        writeData.setDataType(DataTypeEnum.LIST);
        List<List<WriteData>> listValue = new ArrayList<>();
        for (Object obj : (Iterable) objList)
        {
            listValue.add(BeanConverter.beanToWriteData(obj));
        }
        writeData.setListValue(listValue);
        return writeData;
    }
}
