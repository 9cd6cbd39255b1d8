/*
 * Tests how BeanConverter turns beans and maps into WriteData, and how WriteDataNormalizeHandle
 * fills keys that a list row lacks. The bean covers an inherited field, a static field that is
 * left out, a key renamed by annotation, a list of beans, a null value, a byte array and a Base64
 * string forced to a picture. A converter with no no-argument constructor must be refused.
 */
package com.pririlia.easyword.converters;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pririlia.easyword.annotation.WordProperty;
import com.pririlia.easyword.enums.DataTypeEnum;
import com.pririlia.easyword.handle.WriteDataNormalizeHandle;
import com.pririlia.easyword.model.WriteData;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class BeanConverterTest
{
    static class Base
    {
        String inherited = "base";
    }

    static class Item
    {
        String name;

        Item(String name)
        {
            this.name = name;
        }
    }

    static class Bean extends Base
    {
        /**
         * Static fields are left out, so "ignored" is absent from the expected keys.
         */
        static String ignored = "static";

        /**
         * The annotation value replaces the field name as the key, so this field is written as
         * "title".
         */
        @WordProperty("title")
        Integer number = 7;

        List<Item> items = List.of(new Item("a"), new Item("b"));

        String nothing = null;

        byte[] image = {1, 2};

        /**
         * Forcing PictureConverter makes this String a picture while its value stays the Base64
         * text.
         */
        @WordProperty(converter = PictureConverter.class)
        String base64 = "AQI=";
    }

    /**
     * The constructor takes an argument, so the converter cannot be made with no arguments, which
     * is what the refusal test relies on.
     */
    static class NoDefaultConstructor implements Converter
    {
        NoDefaultConstructor(String unused)
        {
        }

        @Override
        public WriteData convertToWriteData(String key, Object obj)
        {
            return null;
        }
    }

    static class BadBean
    {
        @WordProperty(converter = NoDefaultConstructor.class)
        String value = "x";
    }

    @Test
    void beanBecomesWriteData()
    {
        Map<String, WriteData> data = BeanConverter.beanToWriteData(new Bean()).stream()
                .collect(Collectors.toMap(WriteData::getKey, Function.identity()));

        // The keys include the inherited field and the renamed "title", but not the static field.
        assertEquals(List.of("base64", "image", "inherited", "items", "nothing", "title"), data.keySet().stream().sorted().collect(Collectors.toList()));
        assertEquals("base", data.get("inherited").getStringValue());
        assertEquals("7", data.get("title").getStringValue());
        // A null field is written as an empty string.
        assertEquals("", data.get("nothing").getStringValue());
        assertEquals(DataTypeEnum.LIST, data.get("items").getDataType());
        // Each list item becomes one row, a list of WriteData; row 1 holds the name "b".
        assertEquals("b", data.get("items").getListValue().get(1).get(0).getStringValue());
        assertEquals(DataTypeEnum.PICTURE, data.get("image").getDataType());
        assertArrayEquals(new byte[] {1, 2}, (byte[]) data.get("image").getValue());
        assertEquals(DataTypeEnum.PICTURE, data.get("base64").getDataType());
        assertEquals("AQI=", data.get("base64").getStringValue());
    }

    @Test
    void mapEntriesBecomeWriteData()
    {
        // Map entries become WriteData keyed by the map keys, and the inner list of maps becomes
        // rows in the same way.
        List<WriteData> data = BeanConverter.beanToWriteData(Map.of("rows", List.of(Map.of("cell", 1))));

        assertEquals("rows", data.get(0).getKey());
        assertEquals("cell", data.get(0).getListValue().get(0).get(0).getKey());
        assertEquals("1", data.get(0).getListValue().get(0).get(0).getStringValue());
    }

    @Test
    void converterWithoutNoArgumentConstructorIsRefused()
    {
        assertThrows(IllegalArgumentException.class, () -> BeanConverter.beanToWriteData(new BadBean()));
    }

    @Test
    void normalizeFillsKeyThatRowLacks()
    {
        List<WriteData> data = BeanConverter.beanToWriteData(Map.of("rows", List.of(Map.of("a", 1, "b", 2), Map.of("a", 3))));

        WriteDataNormalizeHandle.normalize(data);

        List<WriteData> secondRow = data.get(0).getListValue().get(1);
        assertEquals(2, secondRow.size());
        // The second row had no "b"; normalizing adds it with an empty value, so both rows end up
        // with 2 entries.
        assertEquals("", secondRow.stream().filter(d -> "b".equals(d.getKey())).findFirst().get().getStringValue());
    }
}
