/*
 * Finds bookmarks by walking the body's DOM in document order and pairing each w:bookmarkStart
 * with the first later w:bookmarkEnd that has the same id. Maps from DOM nodes to POI paragraphs
 * and runs turn the walk back into POI objects: the runs between start and end, and the paragraph
 * that holds the start. getNodeList widens the range to whole siblings under the nearest common
 * ancestor, or to the whole table row, and next drives the pre-order walk.
 */
package com.pririlia.easyword.anchor;

import com.pririlia.easyword.model.AnchorContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 书签锚点：w:bookmarkStart 到其后第一个同id的 w:bookmarkEnd
 *
 */
public class BookmarkAnchor implements Anchor
{
    /**
     * The id and name attributes are read in the WordprocessingML namespace.
     */
    private static final String NAMESPACE = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";

    @Override
    public List<AnchorContext> getAnchorContexts(XWPFDocument document)
    {
        // 节点到段落、run的映射
        Map<Node, XWPFParagraph> paragraphs = new HashMap<>();
        // The keys are the run DOM nodes, so the walk can tell which of the nodes it visits are
        // runs.
        Map<Node, XWPFRun> runs = new HashMap<>();
        for (XWPFParagraph paragraph : PlaceholderAnchor.getParagraphs(document.getBodyElements(), new ArrayList<>()))
        {
            paragraphs.put(paragraph.getCTP().getDomNode(), paragraph);
            for (XWPFRun run : paragraph.getRuns())
            {
                runs.put(run.getCTR().getDomNode(), run);
            }
        }
        List<AnchorContext> result = new ArrayList<>();
        Map<String, Integer> keyIndexes = new HashMap<>();
        Node body = document.getDocument().getBody().getDomNode();
        for (Node start = body.getFirstChild(); start != null; start = next(start, body))
        {
            if (!"bookmarkStart".equals(start.getLocalName()))
            {
                continue;
            }
            // 书签结束节点为其后第一个同id的 w:bookmarkEnd，书签内的run依次收集
            String id = ((Element) start).getAttributeNS(NAMESPACE, "id");
            List<XWPFRun> bookmarkRuns = new ArrayList<>();
            Node end = next(start, body);
            // The walk goes down into descendants, so runs in other paragraphs or cells before the
            // end are collected as well.
            while (end != null && !("bookmarkEnd".equals(end.getLocalName()) && id.equals(((Element) end).getAttributeNS(NAMESPACE, "id"))))
            {
                if (runs.containsKey(end))
                {
                    bookmarkRuns.add(runs.get(end));
                }
                end = next(end, body);
            }
            // A start with no matching end gives no context.
            if (end == null)
            {
                continue;
            }
            AnchorContext context = new AnchorContext();
            context.setKey(((Element) start).getAttributeNS(NAMESPACE, "name"));
            context.setDocument(document);
            Node paragraphNode = start;
            // Climbs from the start until it reaches a known paragraph. A start that is not inside
            // a paragraph ends at null, and the context then has no paragraph.
            while (paragraphNode != null && !paragraphs.containsKey(paragraphNode))
            {
                paragraphNode = paragraphNode.getParentNode();
            }
            context.setParagraph(paragraphs.get(paragraphNode));
            context.setRuns(bookmarkRuns);
            context.setNodeList(getNodeList(start, end));
            context.setAnchor(this);
            // merge returns the new count for the name, so the first bookmark of a name gets 0 and
            // the second gets 1.
            context.setKeyIndex(keyIndexes.merge(context.getKey(), 1, Integer::sum) - 1);
            result.add(context);
        }
        return result;
    }

    /**
     * 将书签范围提升到开始、结束节点的最近公共父节点的子节点；公共父节点为表格行或单元格时，取整行
     *
     * @param start 书签开始节点
     * @param end   书签结束节点
     * @return 节点列表
     */
    private static List<Node> getNodeList(Node start, Node end)
    {
        // Example: a bookmark over "old" in one paragraph has start, run and end as siblings, so
        // the list is those 3 nodes. An empty bookmark gives start and end. A bookmark from a
        // row's first cell to its last cell has the row as its common ancestor, so the list is
        // that row alone.
        List<Node> startPath = new ArrayList<>();
        for (Node node = start; node != null; node = node.getParentNode())
        {
            startPath.add(node);
        }
        Node endChild = end;
        Node parent = end.getParentNode();
        // Climbs from the end until a node lies on the start's ancestor path; endChild is then the
        // common ancestor's child that contains the end.
        while (!startPath.contains(parent))
        {
            endChild = parent;
            parent = parent.getParentNode();
        }
        List<Node> nodeList = new ArrayList<>();
        if ("tr".equals(parent.getLocalName()) || "tc".equals(parent.getLocalName()))
        {
            nodeList.add("tr".equals(parent.getLocalName()) ? parent : parent.getParentNode());
            return nodeList;
        }
        // The node just below the common ancestor on the start's path is where the sibling range
        // begins.
        for (Node node = startPath.get(startPath.indexOf(parent) - 1); node != endChild; node = node.getNextSibling())
        {
            nodeList.add(node);
        }
        nodeList.add(endChild);
        return nodeList;
    }

    /**
     * 按文档顺序获取下一个节点
     */
    private static Node next(Node node, Node root)
    {
        // Pre-order step: first child if there is one, otherwise the next sibling of the nearest
        // ancestor that has one. It never leaves root and returns null after root's last
        // descendant.
        if (node.getFirstChild() != null)
        {
            return node.getFirstChild();
        }
        while (node != root && node.getNextSibling() == null)
        {
            node = node.getParentNode();
        }
        return node == root ? null : node.getNextSibling();
    }
}
