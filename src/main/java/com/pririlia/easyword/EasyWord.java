/*
 * Fills a Word template from a bean or a map in two passes. The data becomes a list of WriteData,
 * which is normalized and indexed by key; every key path is also collected, with keys inside lists
 * joined to their parent by "_". The first pass hands each bookmark that names a top-level list,
 * plus its nested list bookmark, to every default handler. The document is then serialized and
 * parsed again, and the second pass hands each placeholder and bookmark with a known, non-list key
 * to the handlers before the result goes to the output stream.
 */
package com.pririlia.easyword;

import com.pririlia.easyword.constants.DefaultAnchors;
import com.pririlia.easyword.constants.DefaultHandles;
import com.pririlia.easyword.converters.BeanConverter;
import com.pririlia.easyword.enums.DataTypeEnum;
import com.pririlia.easyword.exception.IORuntimeException;
import com.pririlia.easyword.handle.AnchorHandle;
import com.pririlia.easyword.handle.WriteDataNormalizeHandle;
import com.pririlia.easyword.model.AnchorContext;
import com.pririlia.easyword.model.WriteData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * 模板写入入口
 *
 */
public class EasyWord
{
    /**
     * 用数据填充模板：先重复列表，再写入字符串与图片
     *
     * @param template 模板
     * @param data     Bean或Map
     * @param out      输出
     */
    public static void write(InputStream template, Object data, OutputStream out)
    {
        List<WriteData> writeDataList = BeanConverter.beanToWriteData(data);
        WriteDataNormalizeHandle.normalize(writeDataList);
        // putIfAbsent keeps the first entry when two WriteData share a key, so a later duplicate
        // is ignored.
        Map<String, WriteData> writeDataMap = new HashMap<>();
        for (WriteData writeData : writeDataList)
        {
            writeDataMap.putIfAbsent(writeData.getKey(), writeData);
        }
        Set<String> keys = new HashSet<>();
        Set<String> listKeys = new HashSet<>();
        // For example, "orders" holding rows with "no" and a list "lines" of "sku" gives the keys
        // orders, orders_no, orders_lines and orders_lines_sku, with orders and orders_lines as
        // list keys.
        collectKeys(writeDataList, "", keys, listKeys);
        try (XWPFDocument document = new XWPFDocument(template))
        {
            // 1. 写入列表
            List<AnchorContext> bookmarkContexts = DefaultAnchors.BOOKMARK_ANCHOR.getAnchorContexts(document);
            for (AnchorContext anchorContext : bookmarkContexts)
            {
                WriteData writeData = writeDataMap.get(anchorContext.getKey());
                // Only top-level keys are in the map, so a nested list bookmark such as
                // "orders_lines" is skipped here; it reaches the handlers only as the children of
                // its parent list.
                if (writeData != null && DataTypeEnum.LIST.equals(writeData.getDataType()))
                {
                    anchorContext.setChildren(findChildren(anchorContext, writeData, bookmarkContexts));
                    handle(anchorContext, writeData);
                }
            }
            // 2. 列表复制出的节点没有对应的XWPF对象，重新打开文档
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Serializing and parsing again gives the copied nodes their POI wrappers, so the
            // anchor searches below can see them.
            document.write(buffer);
            try (XWPFDocument filled = new XWPFDocument(new ByteArrayInputStream(buffer.toByteArray())))
            {
                // 3. 写入字符串与图片，写入前先找出全部锚点
                List<AnchorContext> anchorContexts = new ArrayList<>(DefaultAnchors.PLACEHOLDER_ANCHOR.getAnchorContexts(filled));
                anchorContexts.addAll(DefaultAnchors.BOOKMARK_ANCHOR.getAnchorContexts(filled));
                for (AnchorContext anchorContext : anchorContexts)
                {
                    String key = anchorContext.getKey();
                    // A nested key such as "rows_name" is looked up by its first segment, so its
                    // handler receives the whole "rows" list data.
                    WriteData writeData = writeDataMap.get(key.split("_")[0]);
                    // Keys not in the data are skipped, and list keys are skipped because the
                    // first pass has already handled them.
                    if (writeData != null && keys.contains(key) && !listKeys.contains(key))
                    {
                        handle(anchorContext, writeData);
                    }
                }
                filled.write(out);
            }
        }
        catch (IOException e)
        {
            // The IOException is wrapped in an unchecked exception, so write declares no checked
            // exception.
            throw new IORuntimeException(e);
        }
    }

    /**
     * 交给所有默认处理器处理
     */
    private static void handle(AnchorContext anchorContext, WriteData writeData)
    {
        // Handlers run in the order of the shared list, and each one sees every context; a handler
        // added to that list is called for every anchor written.
        for (AnchorHandle anchorHandle : DefaultHandles.getDefaultHandles())
        {
            anchorHandle.handle(anchorContext, writeData);
        }
    }

    /**
     * 查找列表的子列表书签：列表key + "_" + 行内列表的key
     */
    private static AnchorContext findChildren(AnchorContext anchorContext, WriteData writeData, List<AnchorContext> bookmarkContexts)
    {
        // Searches every row of the list for an item that is itself a list, and returns the first
        // bookmark named parent key + "_" + item key. Only one child is returned, and null is
        // returned when no row holds a list or no such bookmark exists.
        for (List<WriteData> dataList : writeData.getListValue())
        {
            for (WriteData data : dataList)
            {
                for (AnchorContext children : bookmarkContexts)
                {
                    if (DataTypeEnum.LIST.equals(data.getDataType()) && children.getKey().equals(anchorContext.getKey() + "_" + data.getKey()))
                    {
                        return children;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 收集所有key（列表内的key以"_"连接上级key），列表的key另行记录
     */
    private static void collectKeys(List<WriteData> writeDataList, String prefix, Set<String> keys, Set<String> listKeys)
    {
        // Recursion adds each row's keys under the prefix key + "_". Rows that share keys add the
        // same strings, and the sets keep one copy of each.
        for (WriteData writeData : writeDataList)
        {
            String key = prefix + writeData.getKey();
            keys.add(key);
            if (DataTypeEnum.LIST.equals(writeData.getDataType()))
            {
                listKeys.add(key);
                for (List<WriteData> dataList : writeData.getListValue())
                {
                    collectKeys(dataList, key + "_", keys, listKeys);
                }
            }
        }
    }
}
