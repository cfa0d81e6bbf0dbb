/*
 * Family member entry: the link id, the member's user id, a name and a remark.
 */
package com.zenbeza.pangu.retrofit.model;

/**
 * id is the family link; userId is the member's user id.
 */
public class Family {

    /**
     * id and userId mean different things, so passing one where the other is expected points at a
     * different record. Both read as 0 when absent.
     */
    private int id;
    private int userId;
    private String name;
    private String remark;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
