/*
 * Holds a notice type's id and name; the getters and setters pass each value through unchanged.
 */
package com.zenbeza.pangu.retrofit.model;

public class NoticeType {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
