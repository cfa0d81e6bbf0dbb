/*
 * Category bean of id, name and icon text, with plain getters and setters and no logic. Missing
 * fields stay 0 or null.
 */
package com.zenbeza.pangu.retrofit.model;

public class Category {

    private int id;
    private String name;
    private String icon;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
