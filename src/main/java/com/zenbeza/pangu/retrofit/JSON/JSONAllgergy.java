/*
 * Holds one Allgergy under the property name entity, bound through its getter and setter.
 */
package com.zenbeza.pangu.retrofit.JSON;

import com.zenbeza.pangu.retrofit.model.Allgergy;

public class JSONAllgergy {
    Allgergy entity;

    public Allgergy getEntity() {
        return entity;
    }

    public void setEntity(Allgergy entity) {
        this.entity = entity;
    }
}
