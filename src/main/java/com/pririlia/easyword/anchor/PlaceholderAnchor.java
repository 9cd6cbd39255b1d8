/*
 * Finds ${key} placeholders in every paragraph, including those in tables, and takes each one's
 * text out as it is found. Each placeholder is matched on the joined text of the paragraph's runs,
 * so it can span several runs. Those runs are emptied, and the text before and after the
 * placeholder is moved into runs of its own with the same formatting. Each context holds the
 * emptied runs, the key and its 0-based occurrence count. getParagraphs is also used by
 * BookmarkAnchor.
 */
package com.pririlia.easyword.anchor;

import com.pririlia.easyword.model.AnchorContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;

/**
 * 占位符锚点：${key}
 *
 */
public class PlaceholderAnchor implements Anchor
{
    private static final String PREFIX = "${";

    private static final String SUFFIX = "}";

    /**
     * While a placeholder is found its text is taken out: the context's runs are the runs that held
     * it, now empty, and the text around it stays in runs of its own.
     */
    @Override
    public List<AnchorContext> getAnchorContexts(XWPFDocument document)
    {
        List<AnchorContext> result = new ArrayList<>();
        Map<String, Integer> keyIndexes = new HashMap<>();
        for (XWPFParagraph paragraph : getParagraphs(document.getBodyElements(), new ArrayList<>()))
        {
            // Search position within the joined text; it carries over from one placeholder to the
            // next in the same paragraph.
            int from = 0;
            while (true)
            {
                // 拼接段落内所有run的文本，记录每个run的起始位置
                List<XWPFRun> runs = paragraph.getRuns();
                StringBuilder text = new StringBuilder();
                int[] runStarts = new int[runs.size()];
                for (int i = 0; i < runs.size(); i++)
                {
                    runStarts[i] = text.length();
                    text.append(runs.get(i).text());
                }
                int begin = text.indexOf(PREFIX, from);
                int end = begin < 0 ? -1 : text.indexOf(SUFFIX, begin + PREFIX.length());
                // No "${", or no "}" after it, ends the search in this paragraph, so an unclosed
                // "${" is left as text.
                if (end < 0)
                {
                    break;
                }
                // Example: runs "Hello ${na", "me}!", " ${name}" start at 0, 10 and 14. "${" is at
                // 6 and "}" at 12, so first = 0 and last = 1, before = "Hello " and after = "!".
                int first = runIndex(runStarts, begin);
                int last = runIndex(runStarts, end);
                XWPFRun firstRun = runs.get(first);
                XWPFRun lastRun = runs.get(last);
                String before = firstRun.text().substring(0, begin - runStarts[first]);
                String after = lastRun.text().substring(end + SUFFIX.length() - runStarts[last]);
                for (int i = first; i <= last; i++)
                {
                    setText(runs.get(i), "");
                }
                // 占位符之后的文本留在原run中，其前插入一个同格式的空run
                if (!after.isEmpty())
                {
                    copyRun(paragraph, last, lastRun);
                    setText(lastRun, after);
                }
                // 占位符之前的文本放入其前插入的同格式run中
                if (!before.isEmpty())
                {
                    // Inserting at first shifts the emptied runs right by one, so both bounds move
                    // with them.
                    setText(copyRun(paragraph, first, firstRun), before);
                    first++;
                    last++;
                }
                AnchorContext context = new AnchorContext();
                context.setKey(text.substring(begin + PREFIX.length(), end));
                context.setDocument(document);
                context.setParagraph(paragraph);
                // In the example, the paragraph is now "Hello ", "", "", "!", " ${name}", and the
                // context gets the two empty runs.
                context.setRuns(new ArrayList<>(paragraph.getRuns().subList(first, last + 1)));
                context.setAnchor(this);
                context.setKeyIndex(keyIndexes.merge(context.getKey(), 1, Integer::sum) - 1);
                result.add(context);
                // The placeholder's text is gone, so what followed it now begins at begin, and the
                // search goes on from there.
                from = begin;
            }
        }
        return result;
    }

    /**
     * 按文档顺序获取所有段落，包括表格（含嵌套表格）中的段落
     *
     * @param bodyElements 文档元素
     * @param result       结果
     * @return 段落列表
     */
    static List<XWPFParagraph> getParagraphs(List<IBodyElement> bodyElements, List<XWPFParagraph> result)
    {
        // Depth-first: tables are walked row by row and cell by cell, and recursion reaches nested
        // tables, so paragraphs come out in document order and are appended to the given list.
        for (IBodyElement element : bodyElements)
        {
            if (element instanceof XWPFParagraph)
            {
                result.add((XWPFParagraph) element);
            }
            if (element instanceof XWPFTable)
            {
                for (XWPFTableRow row : ((XWPFTable) element).getRows())
                {
                    for (XWPFTableCell cell : row.getTableCells())
                    {
                        getParagraphs(cell.getBodyElements(), result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 查找文本位置所在的run
     */
    private static int runIndex(int[] runStarts, int position)
    {
        // Returns the last run whose start is at or before position, which skips empty runs that
        // share a start with the run holding that character. For starts 0, 0, 3 and position 0, it
        // returns 1.
        int index = 0;
        while (index + 1 < runStarts.length && runStarts[index + 1] <= position)
        {
            index++;
        }
        return index;
    }

    /**
     * 在指定位置插入一个与原run格式相同的空run
     */
    private static XWPFRun copyRun(XWPFParagraph paragraph, int position, XWPFRun run)
    {
        XWPFRun copy = paragraph.insertNewRun(position);
        // The copy takes the original's run properties, so split text keeps its formatting;
        // without properties it keeps the defaults.
        if (run.getCTR().getRPr() != null)
        {
            copy.getCTR().setRPr(run.getCTR().getRPr());
        }
        return copy;
    }

    /**
     * 将run的文本替换为指定文本
     */
    private static void setText(XWPFRun run, String text)
    {
        CTR ctr = run.getCTR();
        // Drops every text element but the first, so after setText the run holds exactly the given
        // text.
        while (ctr.sizeOfTArray() > 1)
        {
            ctr.removeT(ctr.sizeOfTArray() - 1);
        }
        run.setText(text, 0);
    }
}
