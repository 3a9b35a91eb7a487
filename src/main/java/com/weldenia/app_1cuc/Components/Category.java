/*
 * Holds one category record fixed at construction: id, pid, title, keyword and icon string, read
 * back through getters. There are no setters, but the fields are package-private, so code in the
 * same package can still change them.
 */
package com.weldenia.app_1cuc.Components;

public class Category {
    int id, pid;
    String title, keyword, icon;

    public Category(int id, int pid, String title, String keyword, String icon) {
        this.id = id;
        this.pid = pid;
        this.title = title;
        this.keyword = keyword;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public int getPid() {
        return pid;
    }

    public String getIcon() {
        return icon;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getTitle() {
        return title;
    }
}
