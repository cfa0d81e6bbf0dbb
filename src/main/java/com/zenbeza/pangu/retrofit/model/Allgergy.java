/*
 * Allergy entry that mixes server data with list-screen state. items holds the allergens from the
 * reply, while isCheck, checkList and updateId are set by the screen. The bean never copies
 * between items and checkList.
 */
package com.zenbeza.pangu.retrofit.model;

import java.util.List;

/**
 * An allergy, also used for an allergy type. isCheck, checkList and updateId are screen state.
 */
public class Allgergy {

    private int id;
    private int type;
    private String name;
    /**
     * The getter returns the stored list itself, not a copy, so changes to it show in this object.
     * The list is null when the reply has none.
     */
    private List<Anaphylactogen> items;
    /**
     * The getter isCheck and setter setCheck follow the JavaBean boolean pattern, so a bean-based
     * mapper sees this property as check, not isCheck.
     */
    private boolean isCheck;
    private List<Anaphylactogen> checkList;
    private int updateId;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public List<Anaphylactogen> getItems() {
        return items;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public List<Anaphylactogen> getCheckList() {
        return checkList;
    }

    public int getUpdateId() {
        return updateId;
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

    public void setItems(List<Anaphylactogen> items) {
        this.items = items;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setCheckList(List<Anaphylactogen> checkList) {
        this.checkList = checkList;
    }

    public void setUpdateId(int updateId) {
        this.updateId = updateId;
    }
}
