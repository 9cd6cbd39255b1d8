/*
 * Mutable holder for the state around one anchor match in a Word document: the key, the XWPF
 * document, paragraph and runs, DOM nodes, the anchor, a key index and one nested child context.
 * It only stores and returns values, with no checks. Setters keep the list references they are
 * given, so later changes to those lists show through the getters.
 */
package com.pririlia.easyword.model;

import com.pririlia.easyword.anchor.Anchor;

import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.w3c.dom.Node;

public class AnchorContext {

    private String key;

    private XWPFDocument document;

    private XWPFParagraph paragraph;

    private List<XWPFRun> runs;

    private List<Node> nodeList;

    private Anchor anchor;

    /**
     * A single nested context rather than a collection, so nesting forms a chain that is followed
     * through getChildren.
     */
    private AnchorContext children;

    /**
     * Stays 0 until setKeyIndex is called, and nothing here checks it against runs or nodeList.
     */
    private int keyIndex;


    public String getKey() {
        return key;
    }

    public XWPFDocument getDocument() {
        return document;
    }

    public XWPFParagraph getParagraph() {
        return paragraph;
    }

    public List<XWPFRun> getRuns() {
        return runs;
    }

    public List<Node> getNodeList() {
        return nodeList;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public AnchorContext getChildren() {
        return children;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDocument(XWPFDocument document) {
        this.document = document;
    }

    public void setParagraph(XWPFParagraph paragraph) {
        this.paragraph = paragraph;
    }

    public void setRuns(List<XWPFRun> runs) {
        this.runs = runs;
    }

    public void setNodeList(List<Node> nodeList) {
        this.nodeList = nodeList;
    }

    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    public void setChildren(AnchorContext children) {
        this.children = children;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }
}
