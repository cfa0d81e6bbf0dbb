/*
 * Message bean with an id, a title, the content, the creation time as text and a read flag.
 */
package com.zenbeza.pangu.retrofit.model;

/**
 * A message. isRead is 0 until the message is read.
 */
public class Notice {

    private int id;
    private String title;
    private String content;
    private String createAt;
    /**
     * isRead is primitive, so a reply without it reads as 0, which is unread. Marking a message
     * read on screen needs setIsRead with a nonzero value.
     */
    private int isRead;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateAt() {
        return createAt;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
