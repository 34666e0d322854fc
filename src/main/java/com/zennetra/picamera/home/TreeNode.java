/*
 * Generic tree node holding a payload, a depth level, expanded and selected flags and a list of
 * child nodes, as a plain mutable bean. The only logic is that getChildren never returns null.
 */
package com.zennetra.picamera.home;

import java.util.ArrayList;
import java.util.List;

public class TreeNode<T> {

    private T data;
    private boolean expanded;
    private int level;
    private List<TreeNode<T>> children;
    private boolean selected;

    public T getData() {
        return data;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setChildren(List<TreeNode<T>> children) {
        this.children = children;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getLevel() {
        return level;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<TreeNode<T>> getChildren() {
        // When no children were set this returns a fresh empty list, so adding to it attaches
        // nothing; use setChildren to give the node children.
        return children == null ? new ArrayList<>() : children;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isSelected() {
        return selected;
    }
}
