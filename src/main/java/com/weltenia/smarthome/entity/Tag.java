/*
 * Device group with an int id and a name; the setters are spelled setTagId and setTagName, while
 * the getters keep the lowercase key spelling.
 */
package com.weltenia.smarthome.entity;

/**
 * 设备分组, 字段名即服务器json的键
 */
public class Tag {

    private int tagid;
    private String tagname;

    public int getTagid() {
        return tagid;
    }

    public void setTagId(int tagid) {
        this.tagid = tagid;
    }

    public String getTagname() {
        return tagname;
    }

    public void setTagName(String tagname) {
        this.tagname = tagname;
    }
}
