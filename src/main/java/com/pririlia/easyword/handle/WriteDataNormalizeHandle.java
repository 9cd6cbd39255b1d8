/*
 * Pads LIST WriteData so every row of a list carries every key seen in any row of that list,
 * filling the gaps with empty-string entries, nested lists included. A first pass gathers key sets
 * by list path across all the given items, and a second pass pads against them. The order matters,
 * because a row can only be padded with keys the first pass has already seen.
 */
package com.pririlia.easyword.handle;

import com.pririlia.easyword.enums.DataTypeEnum;
import com.pririlia.easyword.model.WriteData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 写入数据规范化处理
 *
 */
public class WriteDataNormalizeHandle
{
    /**
     * 写入数据规范化
     * 1. 标准化所有列表，若某组列表数据缺少同级列表中出现过的key，用空字符串填充
     * 2. 若存在子列表，也进行相同处理
     *
     * @param writeDataList writeDataList
     */
    public static void normalize(List<WriteData> writeDataList)
    {
        // 首先找出所有列表的key层级
        Map<String, Set<String>> listKeys = new HashMap<>();
        for (WriteData writeData : writeDataList)
        {
            listKeys(writeData, listKeys, "");
        }

        // 然后执行规范化，填充空白列表
        for (WriteData writeData : writeDataList)
        {
            normalize(writeData, listKeys, "");
        }
    }

    /**
     * 查找所有列表的key层级
     *
     * @param writeData   writeData
     * @param result      结果
     * @param prefix      前缀
     */
    private static void listKeys(WriteData writeData, Map<String, Set<String>> result, String prefix)
    {
        if (!DataTypeEnum.LIST.equals(writeData.getDataType()))
        {
            return;
        }
        Set<String> keys = new HashSet<>();
        List<List<WriteData>> listValue = writeData.getListValue();
        if (!CollectionUtils.isEmpty(listValue))
        {
            for (List<WriteData> dataList : listValue)
            {
                for (WriteData data : dataList)
                {
                    if (DataTypeEnum.LIST.equals(data.getDataType()))
                    {
                        // The prefix passed is the nested list's own key, so a list "items" is
                        // stored under "items_items"; both passes build paths this way, so
                        // same-named nested lists share one key set.
                        listKeys(data, result, data.getKey() + "_");
                    }
                    if (data.getKey() != null)
                    {
                        keys.add(data.getKey());
                    }
                }
            }
        }
        String key = prefix + writeData.getKey();
        // Sets merge across items sharing a path, so keys seen in any top-level item apply to rows
        // of all of them.
        result.computeIfAbsent(key, k -> new HashSet<>()).addAll(keys);
    }

    /**
     * 规范化单个WriteData
     *
     * @param writeData   writeData
     * @param listKeys    所有列表的key层级
     * @param prefix      前缀
     */
    private static void normalize(WriteData writeData, Map<String, Set<String>> listKeys, String prefix)
    {
        if (!DataTypeEnum.LIST.equals(writeData.getDataType()))
        {
            return;
        }
        // 若当前writeData的listValue为空，补一个空数据
        if (CollectionUtils.isEmpty(writeData.getListValue()))
        {
            // An empty or null list gets one empty row, which the padding below then fills with
            // every key as an empty string.
            writeData.setListValue(Collections.singletonList(new ArrayList<>()));
        }

        List<List<WriteData>> listValue = writeData.getListValue();
        for (List<WriteData> dataList : listValue)
        {
            // 递归查询子列表并补全数据
            for (WriteData data : dataList)
            {
                if (DataTypeEnum.LIST.equals(data.getDataType()))
                {
                    // Nested lists are normalized before this level is padded, using the same path
                    // scheme as the first pass.
                    normalize(data, listKeys, data.getKey() + "_");
                }
            }
        }
        // 填充同级的列表数据
        for (List<WriteData> dataList : listValue)
        {
            // 获取该层级的所有列表key值
            Set<String> keys = listKeys.get(prefix + writeData.getKey());
            // 对该组列表数据按key去重，若数量小于key值数量，代表数据不全，需要手动填充
            long count = dataList.stream().map(WriteData::getKey).distinct().count();
            // The first pass registered every list path this recursion reaches, so the lookup
            // finds a set. With keys {a, b, c} and a row holding a and b, the counts 2 < 3 trigger
            // padding and c is added as an empty string.
            if (count < keys.size())
            {
                List<String> keyList = dataList.stream().map(WriteData::getKey).distinct().collect(Collectors.toList());
                for (String key : keys)
                {
                    if (!keyList.contains(key))
                    {
                        dataList.add(WriteData.emptyString(key));
                    }
                }
            }
        }
    }
}
