/*
 * Holds one medical history entry as plain fields with getters and setters and no checks, so unset
 * Strings read null and id reads 0.
 */
package com.zenbeza.pangu.retrofit.model;

/**
 * A medical history entry. annex holds image URLs separated by commas, empty when none.
 */
public class Pathography {

    private int id;
    private String name;
    private String content;
    /**
     * For "a,b", splitting on commas gives two URLs. Test for empty before splitting, since in
     * Java "".split(",") returns one empty element.
     */
    private String annex;
    private String createAt;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getAnnex() {
        return annex;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAnnex(String annex) {
        this.annex = annex;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }
}
