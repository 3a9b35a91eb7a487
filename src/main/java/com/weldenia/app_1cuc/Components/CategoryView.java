package com.weldenia.app_1cuc.Components;

import android.content.Context;
import android.widget.TextView;

// A category chip of ListAdsActivity: a TextView that carries its category's id.
public class CategoryView extends TextView {
    String catId;

    public CategoryView(Context context) {
        super(context);
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getCatId() {
        return catId;
    }
}
