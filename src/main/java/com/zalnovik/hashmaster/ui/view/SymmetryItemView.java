/*
 * Lays out a label on the left and a value on the right, configured from XML attributes and later
 * changed through setters that only touch the right text. The constructor inflates the layout,
 * finds both text views, and applies the attributes before recycling the array. The lookups must
 * come before applyAttributes, because its writes would otherwise hit null fields.
 */
package com.zalnovik.hashmaster.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovik.hashmaster.R;

public class SymmetryItemView extends RelativeLayout {
    private TextView leftView, rightView;

    public SymmetryItemView(Context context) {
        this(context, null);
    }

    public SymmetryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.symmetry_item_view, this);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SymmetryItemView);
        findViews();
        applyAttributes(attributes);
        attributes.recycle();
    }

    private void findViews() {
        leftView = findViewById(R.id.tv_left);
        rightView = findViewById(R.id.tv_right);
    }

    /**
     * The right color defaults to gray, and both flags default to off.
     */
    private void applyAttributes(TypedArray attributes) {
        String leftText = attributes.getString(R.styleable.SymmetryItemView_left_text);
        String rightText = attributes.getString(R.styleable.SymmetryItemView_right_text);
        int rightColor = attributes.getColor(R.styleable.SymmetryItemView_right_color, Color.GRAY);
        boolean needMonoFont = attributes.getBoolean(R.styleable.SymmetryItemView_mono_font, false);
        boolean ellipsize = attributes.getBoolean(R.styleable.SymmetryItemView_ellipsize_right, false);

        rightView.setTextColor(rightColor);
        leftView.setText(leftText);
        rightView.setText(rightText);
        // Only the right text can switch to a monospaced typeface; without the flag it keeps the
        // layout's font.
        if (needMonoFont) rightView.setTypeface(Typeface.MONOSPACE);
        // Ellipsizing limits the right text to one line of at most 18 ems and cuts long values in
        // the middle, so their start and end stay visible.
        if (ellipsize) {
            rightView.setMaxEms(18);
            rightView.setMaxLines(1);
            rightView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }
    }

    /**
     * Setters called after construction override whatever the XML set for the right text.
     */
    public void setRightText(String text) {
        rightView.setText(text);
    }

    public void setRightText(int resId) {
        rightView.setText(resId);
    }

    public void setRightColor(int color) {
        rightView.setTextColor(color);
    }

    public void setRightTextVisibility(int visibility) {
        rightView.setVisibility(visibility);
    }
}
