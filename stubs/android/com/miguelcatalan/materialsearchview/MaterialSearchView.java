/*
 * Stand-in for com.miguelcatalan.materialsearchview.MaterialSearchView, a library that no registry serves.
 * A search bar that a toolbar item opens: a text field (id searchTextView) that submits on the keyboard's
 * search or enter key, and a close button. Only the members that the app calls.
 */
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialSearchView extends LinearLayout {
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);
        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();
        void onSearchViewClosed();
    }

    private final EditText text;
    private OnQueryTextListener queryListener;
    private SearchViewListener viewListener;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        text = new EditText(context);
        text.setId(R.id.searchTextView);
        text.setSingleLine(true);
        text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The library submits only text that is not blank after trimming, and it closes
                // the view and clears its text when onQueryTextSubmit returns false. This stub
                // submits any text, even empty, ignores the returned value and leaves the view
                // open.
                if (queryListener != null) queryListener.onQueryTextSubmit(text.getText().toString());
                return true;
            }
        });
        text.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (queryListener != null) queryListener.onQueryTextChange(s.toString());
            }
            public void afterTextChanged(Editable s) {}
        });
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button close = new Button(context);
        close.setText("X");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                text.setText("");
                setVisibility(GONE);
                if (viewListener != null) viewListener.onSearchViewClosed();
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMenuItem(MenuItem item) {
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                setVisibility(VISIBLE);
                text.requestFocus();
                if (viewListener != null) viewListener.onSearchViewShown();
                return true;
            }
        });
    }

    public void setHint(String hint) {
        text.setHint(hint);
    }

    public void setHintTextColor(int color) {
        text.setHintTextColor(color);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        viewListener = listener;
    }
}
