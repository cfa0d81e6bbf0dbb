/*
 * Allergen bean of id, type and name, held in the items and checkList lists of Allgergy. It
 * defines no equals, so two instances with the same id are still separate list entries.
 */
package com.zenbeza.pangu.retrofit.model;

/**
 * An allergen; type is the id of its allergy type.
 */
public class Anaphylactogen {

    private int id;
    private int type;
    private String name;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }
}
