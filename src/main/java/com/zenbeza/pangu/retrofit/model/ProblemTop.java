/*
 * Holds one title-and-content entry with an int sortBy, in plain fields whose setters store values
 * unchecked.
 */
package com.zenbeza.pangu.retrofit.model;

public class ProblemTop {

    private String title;
    private String content;
    /**
     * Only stored here; nothing in this class sorts by it, and it reads 0 when never set.
     */
    private int sortBy;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getSortBy() {
        return sortBy;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSortBy(int sortBy) {
        this.sortBy = sortBy;
    }
}
