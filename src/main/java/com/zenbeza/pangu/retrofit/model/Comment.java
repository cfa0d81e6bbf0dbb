/*
 * Review bean read from the server: the author's name, the text, the rating, the creation time as
 * text and a list of picture URLs.
 */
package com.zenbeza.pangu.retrofit.model;

import java.util.List;

/**
 * A product review; rate is 1 to 5; imgs are the pictures' URLs.
 */
public class Comment {

    private String userName;
    private String content;
    /**
     * Any int is kept as given, so a missing rate reads as 0, below the 1 to 5 range.
     */
    private int rate;
    /**
     * The creation time stays as text and is not parsed here.
     */
    private String createAt;
    /**
     * imgs is null when the reply has no pictures. The getter returns the stored list itself.
     */
    private List<String> imgs;

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public int getRate() {
        return rate;
    }

    public String getCreateAt() {
        return createAt;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }
}
