/*
 * Writes one WriteData tree into a Word document at the spot an AnchorContext describes, working
 * on Apache POI runs and the underlying DOM nodes. handle finds the data type for the anchor key,
 * which may be a nested path joined by "_", and sends it to string, picture or list writing.
 * String and picture writing flatten the tree into entries whose prefixed key equals the anchor
 * key and pick one by the context's key index. List writing clones the anchor's template nodes
 * once per row, handles an optional child anchor inside each row, then removes the template.
 */
package com.pririlia.easyword.handle;

import com.pririlia.easyword.anchor.Anchor;
import com.pririlia.easyword.anchor.BookmarkAnchor;
import com.pririlia.easyword.anchor.PlaceholderAnchor;
import com.pririlia.easyword.enums.DataTypeEnum;
import com.pririlia.easyword.model.AnchorContext;
import com.pririlia.easyword.model.WriteData;
import com.pririlia.easyword.util.ImageUtil;
import com.pririlia.easyword.util.IoUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.w3c.dom.Node;

/**
 * 锚点写入数据处理
 *
 */
public class WriteDataHandle implements AnchorHandle
{

    /**
     * A null writeData is ignored. A LIST value is written only when the context carries template
     * nodes; otherwise nothing changes.
     */
    @Override
    public void handle(AnchorContext anchorContext, WriteData writeData)
    {
        if (writeData != null)
        {
            // 判断当前writeData的类型
            switch (getDataType(anchorContext, writeData))
            {
                case STRING:
                    writeString(anchorContext, writeData);
                    break;

                case PICTURE:
                    writePicture(anchorContext, writeData);
                    break;

                case LIST:
                    // 存在列表节点时，写入列表
                    if (!CollectionUtils.isEmpty(anchorContext.getNodeList()))
                    {
                        writeList(anchorContext, writeData);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 写入字符串
     *
     * @param anchorContext 锚点上下文
     * @param writeData     writeData
     */
    private void writeString(AnchorContext anchorContext, WriteData writeData)
    {
        Anchor anchor = anchorContext.getAnchor();

        // 首先，筛选出对应的writeData
        List<WriteData> flatten = flatten(writeData, anchorContext.getKey());
        // The key index is clamped to the last match: with three matching entries and key index 5,
        // entry 2 is used, so extra anchors repeat the final value.
        String stringValue = flatten.get(Math.min(flatten.size() - 1, anchorContext.getKeyIndex())).getStringValue();

        // 占位符锚点写入
        if (anchor instanceof PlaceholderAnchor)
        {
            List<XWPFRun> runs = anchorContext.getRuns();
            if (runs.isEmpty())
            {
                // A placeholder anchor with no runs has nowhere to write, so it fails instead of
                // skipping silently.
                throw new IllegalArgumentException("未找到插入的锚点");
            }
            for (XWPFRun run : runs)
            {
                // 将内容写入第一个空run
                if (!flatten.isEmpty() && "".equals(run.text()))
                {
                    // Multi-line values are split on "\n", and each piece is appended followed by
                    // a break, so "a\nb" becomes a, break, b, break, with a break after the last
                    // line too.
                    if (stringValue.contains("\n"))
                    {
                        for (String split : stringValue.split("\n"))
                        {
                            run.setText(split);
                            run.addBreak();
                        }
                    }
                    else
                    {
                        run.setText(stringValue);
                    }
                    break;
                }
            }
        }

        // 书签锚点写入
        if (anchor instanceof BookmarkAnchor)
        {
            List<XWPFRun> runs = anchorContext.getRuns();
            // 锚点为书签时，有两种情况：
            // 1. 书签存在run
            // 2. 书签不存在run
            if (!CollectionUtils.isEmpty(runs))
            {
                // 1. 书签存在run
                // 将所有run内的字符串置为空
                for (XWPFRun run : runs)
                {
                    // setText with position 0 replaces only the text element at index 0 of each
                    // run, so the bookmark's old first text is blanked before the value goes into
                    // the first run.
                    run.setText("", 0);
                }
                XWPFRun run = runs.get(0);
                if (!flatten.isEmpty())
                {
                    if (stringValue.contains("\n"))
                    {
                        for (String split : stringValue.split("\n"))
                        {
                            run.setText(split);
                            run.addBreak();
                        }
                    }
                    else
                    {
                        run.setText(stringValue);
                    }
                }
            }
            else
            {
                // 2. 书签不存在run
                // 获取xml解析的最后一个元素
                List<Node> nodeList = anchorContext.getNodeList();
                // createRun appends the new run at the paragraph's end. insertBefore below then
                // moves that run's node in front of the last node of the bookmark's node list, so
                // the text lands inside the anchor's range.
                Node node = nodeList.get(nodeList.size() - 1);
                Node parentNode = node.getParentNode();
                // 插入一个run到最后一个元素之前
                XWPFRun run = anchorContext.getParagraph().createRun();
                if (stringValue.contains("\n"))
                {
                    for (String split : stringValue.split("\n"))
                    {
                        run.setText(split);
                        run.addBreak();
                    }
                }
                else
                {
                    run.setText(stringValue);
                }
                parentNode.insertBefore(run.getCTR().getDomNode(), node);
            }
        }
    }

    /**
     * 写入图片
     *
     * @param anchorContext 锚点上下文
     * @param writeData     writeData
     */
    private void writePicture(AnchorContext anchorContext, WriteData writeData)
    {
        Anchor anchor = anchorContext.getAnchor();

        // 首先，筛选出对应的writeData
        List<WriteData> flatten = flatten(writeData, anchorContext.getKey());
        // The image is read from the matched entry's raw value, not its string value, using the
        // same clamped index as string writing.
        BufferedImage image = ImageUtil.read(flatten.get(Math.min(flatten.size() - 1, anchorContext.getKeyIndex())).getValue());
        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        try
        {
            out = new ByteArrayOutputStream();
            // Re-encoding to PNG in memory means addPicture always receives PNG bytes that match
            // PICTURE_TYPE_PNG, whatever the source format was.
            ImageIO.write(image, "png", out);
            in = new ByteArrayInputStream(out.toByteArray());
            // Size is the pixel count scaled by Units.toEMU at 12700 EMU per unit, then divided by
            // this scale: a 190-pixel-wide image gets 190 * 12700 / 1.9 = 1,270,000 EMU. Every
            // picture is also registered under the same file name.
            double scale = 1.9;
            String filename = "01.png";

            // 默认宽度
            int width = (int) (Units.toEMU(image.getWidth()) / scale);
            int height = (int) (Units.toEMU(image.getHeight()) / scale);

            // 占位符锚点写入
            if (anchor instanceof PlaceholderAnchor)
            {
                List<XWPFRun> runs = anchorContext.getRuns();
                if (runs.isEmpty())
                {
                    throw new IllegalArgumentException("未找到插入的锚点");
                }
                // 只取第一个run处理
                XWPFRun run = runs.get(0);
                run.addPicture(in, XWPFDocument.PICTURE_TYPE_PNG, filename, width, height);
            }

            // 书签锚点写入
            if (anchor instanceof BookmarkAnchor)
            {
                List<XWPFRun> runs = anchorContext.getRuns();
                // 锚点为书签时，有两种情况：
                // 1. 书签存在run
                // 2. 书签不存在run
                if (!CollectionUtils.isEmpty(runs))
                {
                    // 1. 书签存在run
                    // 将所有run内的字符串置为空
                    for (XWPFRun run : runs)
                    {
                        run.setText("", 0);
                    }
                    // 只取第一个run处理
                    runs.get(0).addPicture(in, XWPFDocument.PICTURE_TYPE_PNG, filename, width, height);
                }
                else
                {
                    // 2. 书签不存在run
                    // 获取xml解析的最后一个元素
                    List<Node> nodeList = anchorContext.getNodeList();
                    Node node = nodeList.get(nodeList.size() - 1);
                    Node parentNode = node.getParentNode();
                    // 插入一个run到最后一个元素之前
                    XWPFRun run = anchorContext.getParagraph().createRun();
                    run.addPicture(in, XWPFDocument.PICTURE_TYPE_PNG, filename, width, height);
                    // As in string writing, the run created at the paragraph's end is moved in
                    // front of the anchor's last node.
                    parentNode.insertBefore(run.getCTR().getDomNode(), node);
                }
            }
        }
        catch (Exception e)
        {
            // Every failure, including the IllegalArgumentException for a missing placeholder run,
            // is rewrapped here with the picture-insert message.
            throw new IllegalArgumentException("插入图片异常", e);
        }
        finally
        {
            // Both streams are closed whatever the outcome; in is still null if encoding failed
            // before it was created.
            IoUtil.close(out);
            IoUtil.close(in);
        }
    }

    /**
     * 写入列表
     *
     * @param anchorContext 锚点上下文
     * @param writeData     writeData
     */
    private void writeList(AnchorContext anchorContext, WriteData writeData)
    {
        // 根据锚点上下文的节点xml列表，复制出指定列表个数的xml列表，再插入到第一个节点之前
        List<Node> nodeList = anchorContext.getNodeList();
        // 依据第一个节点的父节点进行复制
        Node firstNode = nodeList.get(0);
        // Clones go in front of the first template node under the same parent, so rows appear in
        // list order ahead of the template that is removed at the end.
        Node parentNode = firstNode.getParentNode();
        // Each row of listValue produces one copy of the template; an empty listValue produces
        // none and only removes the template.
        for (List<WriteData> writeDataList : writeData.getListValue())
        {
            // Per-row state: the child clones to strip after this row is copied, and the detached
            // child template with the node it must return before.
            Node childrenParentNode = null;
            List<Node> childrenParentNodeList = new ArrayList<>();
            // 子列表为空时移出的子锚点模板，及其原位置之后的节点
            List<Node> childrenTemplateNodeList = new ArrayList<>();
            Node childrenNextNode = null;
            // 存在子锚点时，一并处理
            if (anchorContext.getChildren() != null)
            {
                AnchorContext children = anchorContext.getChildren();
                List<Node> childrenNodeList = children.getNodeList();
                // 依据第一个节点的父节点进行复制
                Node childrenFirstNode = childrenNodeList.get(0);
                childrenParentNode = childrenFirstNode.getParentNode();
                // The child list is the row's list entry whose key ends the child key after "_": a
                // child key "orders_items" matches a row entry keyed "items".
                WriteData childrenWriteData = writeDataList.stream().filter(data -> DataTypeEnum.LIST.equals(data.getDataType()) && children.getKey().endsWith("_" + data.getKey())).findFirst().orElse(null);
                if (childrenWriteData != null)
                {
                    // The count starts at 1 because the child template itself serves as the first
                    // child row: with 3 child rows, 2 clones go in front of it, giving 3 child
                    // copies inside the parent template before it is cloned.
                    for (int i = 1; i < childrenWriteData.getListValue().size(); i++)
                    {
                        List<Node> childrenCloneNodeList = cloneNodeList(childrenNodeList);
                        for (Node node : childrenCloneNodeList)
                        {
                            childrenParentNode.insertBefore(node, childrenFirstNode);
                        }
                        // Clones are recorded so they can be removed after the parent row is
                        // copied, leaving the template with only its original child nodes for the
                        // next row.
                        childrenParentNodeList.addAll(childrenCloneNodeList);
                    }
                }
                if (childrenWriteData == null || childrenWriteData.getListValue().isEmpty())
                {
                    // 该组没有子列表数据时，复制前先移出子锚点模板，复制后再放回
                    childrenNextNode = childrenNodeList.get(childrenNodeList.size() - 1).getNextSibling();
                    childrenTemplateNodeList.addAll(childrenNodeList);
                    childrenTemplateNodeList.forEach(childrenParentNode::removeChild);
                }
            }
            // The parent clone copies the template as it stands now, so it holds the child clones
            // just inserted, or lacks the child template detached above.
            List<Node> cloneNodeList = cloneNodeList(nodeList);
            for (Node node : cloneNodeList)
            {
                parentNode.insertBefore(node, firstNode);
            }
            // Insertion before a null next sibling appends at the parent's end, which is where the
            // child template sat when it had nothing after it.
            for (Node node : childrenTemplateNodeList)
            {
                childrenParentNode.insertBefore(node, childrenNextNode);
            }
            if (childrenParentNode != null && !childrenParentNodeList.isEmpty())
            {
                // 每组列表之后，需要删除子锚点列表
                childrenParentNodeList.forEach(childrenParentNode::removeChild);
                childrenParentNodeList.clear();
            }
        }
        // 最后删除列表模板
        nodeList.forEach(parentNode::removeChild);
    }

    /**
     * 克隆列表节点
     *
     * @param nodeList 列表节点
     * @return 克隆后的列表节点
     */
    private List<Node> cloneNodeList(List<Node> nodeList)
    {
        // 排除书签节点，所有筛选出的节点列表进行深克隆
        return nodeList.stream().filter(node -> !"w:bookmarkStart".equals(node.getNodeName()))
                .filter(node -> !"w:bookmarkEnd".equals(node.getNodeName()))
                .map(node -> node.cloneNode(true))
                .collect(Collectors.toList());
    }

    /**
     * 获取writeData的数据类型
     *
     * @param anchorContext 锚点上下文
     * @param writeData     writeData
     * @return 数据类型
     */
    private DataTypeEnum getDataType(AnchorContext anchorContext, WriteData writeData)
    {
        // 分别找出父级的WriteData，最后找出当前的WriteData
        String[] keys = anchorContext.getKey().split("_");
        // A key without "_" names the top-level data itself: key "title" returns writeData's own
        // type.
        if (keys.length <= 1)
        {
            return writeData.getDataType();
        }
        WriteData temporary = writeData;
        // Each part moves into the matching entry of the current level: "orders_items_name"
        // resolves "items" inside orders, then "name" inside items. A part that matches nothing
        // leaves the level unchanged. An entry without a list value, such as the empty string
        // that pads a row lacking a nested list, does not replace a match already made for a part.
        for (String key : keys)
        {
            for (List<WriteData> dataList : temporary.getListValue())
            {
                for (WriteData data : dataList)
                {
                    // For "orders_items", the first part "orders" equals the root's own key, so a
                    // row field also keyed "orders" is taken only if it holds a list.
                    if (data.getKey().equals(key) && (data.getListValue() != null || !key.equals(temporary.getKey())))
                    {
                        temporary = data;
                        // break leaves only the current row. Later rows are still scanned, so a
                        // later row's matching list entry replaces the earlier match.
                        break;
                    }
                }
            }
        }
        return temporary.getDataType();
    }

    /**
     * 扁平化WriteDataList（包括当前writeData）
     *
     * @param writeData writeData
     * @param key       key
     * @return WriteDataList
     */
    private List<WriteData> flatten(WriteData writeData, String key)
    {
        // The root is compared without a prefix, so key "title" matches a root keyed "title"
        // directly.
        return flatten(writeData, key, new ArrayList<>(), null);
    }

    /**
     * 扁平化WriteDataList（包括当前writeData）
     *
     * @param writeData writeData
     * @param key       key
     * @param result    结果
     * @param prefix    前缀
     * @return WriteDataList
     */
    private List<WriteData> flatten(WriteData writeData
            , String key
            , List<WriteData> result
            , String prefix)
    {
        // A detached copy is collected so the prefixed key never overwrites the original entry's
        // key.
        WriteData item = new WriteData();
        // Keys are rebuilt as paths: root "orders" with row entry "items" holding "name" yields
        // "orders_items_name", the form anchor keys are compared against.
        item.setKey(prefix != null ? (prefix + writeData.getKey()) : writeData.getKey());
        item.setDataType(writeData.getDataType());
        item.setValue(writeData.getValue());
        item.setStringValue(writeData.getStringValue());
        // Matches are collected depth-first across rows, so for "orders_name" the result lists
        // each row's name in row order, and the key index picks among them.
        if (key.equals(item.getKey()))
        {
            result.add(item);
        }
        if (writeData.getListValue() != null)
        {
            for (List<WriteData> dataList : writeData.getListValue())
            {
                for (WriteData data : dataList)
                {
                    flatten(data, key, result, item.getKey() + "_");
                }
            }
        }
        return result;
    }
}
