/*
 * Wraps one string under the property name data for JSON binding.
 */
package com.zenbeza.pangu.retrofit.JSON;

public class JSONData {
    String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
