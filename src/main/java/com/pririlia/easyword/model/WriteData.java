/*
 * Carries one value to write under a key, tagged with a DataTypeEnum. String data fills both value
 * and stringValue, while list data is a list of rows, each row a list of nested WriteData.
 */
package com.pririlia.easyword.model;

import com.pririlia.easyword.enums.DataTypeEnum;

import java.util.List;

public class WriteData {

    private String key;

    private DataTypeEnum dataType;

    private String stringValue;

    /**
     * Only filled through setListValue, because no constructor sets it; it is null otherwise.
     */
    private List<List<WriteData>> listValue;

    /**
     * The string constructors set this to the same string as stringValue, but setValue and
     * setStringValue change the two separately, so they can differ.
     */
    private Object value;

    public WriteData(String key, String stringValue, DataTypeEnum dataType) {
        this.key = key;
        this.value = stringValue;
        this.dataType = dataType;
        this.stringValue = stringValue;
    }

    /**
     * Gives a STRING entry under the given key whose value is the empty string.
     */
    public static WriteData emptyString(String key) {
        return new WriteData(key, "");
    }

    public WriteData(String key, String stringValue) {
        this.key = key;
        this.value = stringValue;
        this.dataType = DataTypeEnum.STRING;
        this.stringValue = stringValue;
    }

    public WriteData(String stringValue) {
        this.value = stringValue;
        this.dataType = DataTypeEnum.STRING;
        this.stringValue = stringValue;
    }

    /**
     * Leaves every field null, including dataType, until the setters run.
     */
    public WriteData() {

    }

    public String getKey() {
        return key;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public String getStringValue() {
        return stringValue;
    }

    public List<List<WriteData>> getListValue() {
        return listValue;
    }

    public Object getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public void setListValue(List<List<WriteData>> listValue) {
        this.listValue = listValue;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
