/*
 * Holds one news entry as mutable fields with paired accessors; it stores values and derives
 * nothing.
 */
package com.zenbeza.pangu.retrofit.model;

public class News {

    private String author;
    private String coverPicture;
    private String createAt;
    private String icon;
    /**
     * Both id and msgId are ints that default to 0; nothing here links or compares them.
     */
    private int id;
    /**
     * An int rather than a boolean, so it can hold any value; nothing here limits it to 0 or 1.
     */
    private int isRead;
    private int msgId;
    /**
     * A plain int with no bounds; a setter can make it negative.
     */
    private int reading;
    private String title;

    public String getAuthor() {
        return author;
    }

    public String getCoverPicture() {
        return coverPicture;
    }

    public String getCreateAt() {
        return createAt;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getMsgId() {
        return msgId;
    }

    public int getReading() {
        return reading;
    }

    public String getTitle() {
        return title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCoverPicture(String coverPicture) {
        this.coverPicture = coverPicture;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setReading(int reading) {
        this.reading = reading;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
