/*
 * Carries one string content property, bound through its getter and setter.
 */
package com.zenbeza.pangu.retrofit.JSON;

public class JSONFaq {
    String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
