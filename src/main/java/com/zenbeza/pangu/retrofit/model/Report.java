/*
 * Holds a report's id, annex and creation time as plain fields, set and read through getters and
 * setters without any checks.
 */
package com.zenbeza.pangu.retrofit.model;

/**
 * annex holds image URLs separated by commas.
 */
public class Report {

    private int id;
    private String annex;
    private String createAt;

    public int getId() {
        return id;
    }

    public String getAnnex() {
        return annex;
    }

    /**
     * The creation time stays text and is never parsed into a date here.
     */
    public String getCreateAt() {
        return createAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAnnex(String annex) {
        this.annex = annex;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }
}
