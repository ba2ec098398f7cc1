/*
 * Presents a two-option toggle built from two text views inflated from a layout, with the left
 * option selected at construction. A click on either text marks it selected, clears the other, and
 * tells the registered listener whether the left one is now chosen. The selection state lives only
 * in the views' selected flags.
 */
package com.zalnovik.hashmaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovik.hashmaster.R;

public class CompareSectionView extends LinearLayout implements View.OnClickListener {
    private TextView leftText, rightText;

    private OnButtonSelectedListener listener;

    public CompareSectionView(Context context) {
        this(context, null);
    }

    public CompareSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.compare_section_view, this);
        findViews();
        // Marks the left option as the starting choice without notifying any listener.
        initSelection();
        setListeners();
    }

    private void setListeners() {
        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    private void initSelection() {
        leftText.setSelected(true);
    }

    private void findViews() {
        leftText = findViewById(R.id.tv_left);
        rightText = findViewById(R.id.tv_right);
    }

    @Override
    public void onClick(View v) {
        // Each branch sets both flags so that exactly one text stays selected. A click on the text
        // that is already selected still notifies the listener again.
        switch (v.getId()) {
            case R.id.tv_left:
                leftText.setSelected(true);
                rightText.setSelected(false);
                listener.onButtonSelected(true);
                break;
            case R.id.tv_right:
                leftText.setSelected(false);
                rightText.setSelected(true);
                listener.onButtonSelected(false);
                break;
        }
    }

    public void setOnButtonSelectedListener(OnButtonSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnButtonSelectedListener {
        void onButtonSelected(boolean leftSelected);
    }
}
