/*
 * Describes one dynamic form property: a title fixed at construction, a type code taken from the
 * static constants, and option lists for the radio and checkbox kinds. The option lists are held
 * as parallel title/value lists. A required flag and a string value hold what the user must enter
 * and what was entered. Callers build it with the title, then set the id, category id, type, data
 * field and options through setters.
 */
package com.weldenia.app_1cuc.Components;

import java.util.ArrayList;

public class DynProp {
    /**
     * Type codes 1 to 8 for setType/getType. They are non-final statics, so code compares against
     * whatever value they hold when it runs.
     */
    public static int from_to = 1;
    public static int radio = 2;
    public static int checkbox = 3;
    public static int checkbox_multi = 4;
    public static int with_photos = 5;
    public static int price = 6;
    public static int text = 7;
    public static int city = 8;

    private String title;
    private String descr;
    /**
     * Defaults to 0, which matches none of the type constants until setType is called.
     */
    private int type;
    private int id;
    private int cat_id;
    private int data_field;

    /**
     * The titles and values are matched only by position (title at index i belongs to value at
     * index i), and nothing here checks that the two lists have equal length. The setters replace
     * the list object rather than copying it.
     */
    private ArrayList<String> radio_titles = new ArrayList<>();
    private ArrayList<Integer> radio_values = new ArrayList<>();

    private ArrayList<String> checkbox_titles = new ArrayList<>();
    private ArrayList<Integer> checkbox_values = new ArrayList<>();

    /**
     * is_require starts false; value stays null until setValue.
     */
    private boolean is_require;
    private String value;

    /**
     * The only constructor, and the only way to set the title.
     */
    public DynProp(String title) {
        this.title = title;
    }

    public boolean isRequire() {
        return is_require;
    }

    public void setRequire(boolean is_require) {
        this.is_require = is_require;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setDescription(String desc) {
        this.descr = desc;
    }

    public String getDescription() {
        return descr;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public int getId() {
        return id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getData_field() {
        return data_field;
    }

    public void setData_field(int data_field) {
        this.data_field = data_field;
    }

    public void setRadio_titles(ArrayList<String> radio_titles) {
        this.radio_titles = radio_titles;
    }

    public void setRadio_values(ArrayList<Integer> radio_values) {
        this.radio_values = radio_values;
    }

    public ArrayList<Integer> getRadio_values() {
        return radio_values;
    }

    public ArrayList<String> getRadio_titles() {
        return radio_titles;
    }

    public void setCheckbox_titles(ArrayList<String> checkbox_titles) {
        this.checkbox_titles = checkbox_titles;
    }

    public void setCheckbox_values(ArrayList<Integer> checkbox_values) {
        this.checkbox_values = checkbox_values;
    }

    public ArrayList<String> getCheckbox_titles() {
        return checkbox_titles;
    }

    public ArrayList<Integer> getCheckbox_values() {
        return checkbox_values;
    }
}
