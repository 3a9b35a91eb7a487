/*
 * Holds one classified listing as a plain data object that other code fills through setters and
 * reads through getters. It carries identifiers (id, user, shop), display text, five category ids,
 * a price kept as text with a price-type code, a status code and a list of service-type codes. The
 * static constants give the code values that priceType, svcTypes and status are compared against.
 * A decoded Bitmap and a free-form "hashmap" string can also ride along with the listing.
 */
package com.weldenia.app_1cuc.Components;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Advertisment {
    /**
     * Price-type codes 1 to 4 for priceType. These are public static but not final, so any code
     * can reassign them, and comparisons always read the current value.
     */
    public static int PRICE_TYPE_CUC = 1;
    public static int PRICE_TYPE_CUP = 2;
    public static int PRICE_TYPE_FREE = 3;
    public static int PRICE_TYPE_EXCHANGE = 4;

    /**
     * Service codes 10 and 11, appended to svcTypes through addSvcType; their range does not
     * overlap the price-type codes.
     */
    public static int SVC_TYPE_MARK = 10;
    public static int SVC_TYPE_URGENTLY = 11;

    /**
     * Status codes. The status field starts at 3, so a new object reads as activated until
     * setStatus is called.
     */
    public static int STATUS_SAVED = -1;
    public static int STATUS_ACTIVATED = 3;
    public static int STATUS_DEACTIVATED = 4;

    /**
     * The string fields start as "" so their getters return an empty string rather than null
     * before being set; location has no initialiser and stays null until setLocation.
     */
    private String id = "";
    private String location;
    private String userId = "";
    private String shopId = "";
    private String author = "";
    private String preview = "";
    private String title = "";
    private String description = "";
    private boolean shop = false;
    /**
     * The five category ids default to 0 and are independent; nothing here keeps them consistent
     * with each other.
     */
    private int catId;
    private int catId1;
    private int catId2;
    private int catId3;
    private int catId4;
    private int status = 3;
    private String price = "";
    private int priceType;
    /**
     * setImages stores the caller's list object itself, and getImages returns that same object, so
     * changes through either reference show up here.
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Only grows through addSvcType: duplicates are kept and there is no removal method, though
     * getSvcTypes exposes the live list.
     */
    private ArrayList<Integer> svcTypes = new ArrayList<>();

    /**
     * Null until setBitmap is called.
     */
    private Bitmap bitmap;

    private String hashmap = "";

    public void setHashmap(String hashmap) {
        this.hashmap = hashmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShop(boolean shop) {
        this.shop = shop;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public void setCatId1(int catId1) {
        this.catId1 = catId1;
    }

    public void setCatId2(int catId2) {
        this.catId2 = catId2;
    }

    public void setCatId3(int catId3) {
        this.catId3 = catId3;
    }

    public void setCatId4(int catId4) {
        this.catId4 = catId4;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public void addSvcType(int svcType) {
        svcTypes.add(svcType);
    }

    public String getTitle() {
        return title;
    }

    public int getCatId() {
        return catId;
    }

    public int getCatId1() {
        return catId1;
    }

    public int getCatId2() {
        return catId2;
    }

    public int getCatId3() {
        return catId3;
    }

    public int getCatId4() {
        return catId4;
    }

    public String getLocation() {
        return location;
    }

    public String getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }

    public int getPriceType() {
        return priceType;
    }

    public ArrayList<Integer> getSvcTypes() {
        return svcTypes;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getPreview() {
        return preview;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public String getShopId() {
        return shopId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isShop() {
        return shop;
    }

    public String getAuthor() {
        return author;
    }

    public String getHashmap() {
        return hashmap;
    }
}
