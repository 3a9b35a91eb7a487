/*
 * Holds one promotion offer: id, title, description, icon and a float price. Each setter returns
 * this, so a caller can chain them, for example new Promotion().setId(1).setPrice(2f).
 */
package com.weldenia.app_1cuc.Components;

public class Promotion {
    private int id;
    private String descr;
    private String icon;
    /**
     * Defaults to 0.0f until setPrice is called.
     */
    private float price;
    private String title;

    public Promotion setId(int id) {
        this.id = id;
        return this;
    }

    public Promotion setDescr(String descr) {
        this.descr = descr;
        return this;
    }

    public Promotion setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public Promotion setPrice(float price) {
        this.price = price;
        return this;
    }

    public Promotion setTitle(String title) {
        this.title = title;
        return this;
    }

    public float getPrice() {
        return price;
    }

    public int getId() {
        return id;
    }

    public String getDescr() {
        return descr;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
