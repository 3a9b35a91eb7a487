/*
 * Holds one store as a plain value. The constructor and the chained setters turn every null into
 * an empty string, so no text getter ever returns null.
 */
package com.weldenia.app_1cuc.Components;

public class Store {
    int id;
    String title, description, image, address = "", phone = "", site = "";

    public Store(String title, String description, String image, int id) {
        this.title = title == null ? "" : title;
        this.description = description == null ? "" : description;
        this.image = image == null ? "" : image;
        this.id = id;
    }

    /**
     * Returns this so calls chain, e.g. new Store(t, d, i, 3).setAddress(a).setPhone(p); a setter
     * never called leaves its field at the empty default.
     */
    public Store setAddress(String address) {
        this.address = address == null ? "" : address;
        return this;
    }

    public Store setPhone(String phone) {
        this.phone = phone == null ? "" : phone;
        return this;
    }

    public Store setSite(String site) {
        this.site = site == null ? "" : site;
        return this;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getSite() {
        return site;
    }
}
