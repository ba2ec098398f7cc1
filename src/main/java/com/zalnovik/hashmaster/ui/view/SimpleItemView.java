/*
 * Builds a card that shows a title, a summary and a left icon, all read from XML attributes. The
 * constructor inflates the layout, reads the styled attributes, binds each value into its child
 * view, and then recycles the attribute array. The values are fixed at inflation, because there
 * are no setters to change them later.
 */
package com.zalnovik.hashmaster.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovik.hashmaster.R;

public class SimpleItemView extends CardView {
    private TypedArray attributes;
    private TextView titleView, summaryView;
    private ImageView iconView;

    public SimpleItemView(Context context) {
        this(context, null);
    }

    public SimpleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.simple_item_view, this);
        attributes = context.obtainStyledAttributes(attrs, R.styleable.SimpleItemView);
        // Inflation has to come first so that the child views exist when bindAttributes looks them
        // up.
        bindAttributes(attributes);
        // Recycling has to come after binding, because a recycled array may no longer be read.
        attributes.recycle();
    }

    /**
     * An attribute left out of the XML yields null, so the view is left blank or without an image.
     */
    private void bindAttributes(TypedArray attributes) {
        titleView = findViewById(R.id.tv_title);
        String title = attributes.getString(R.styleable.SimpleItemView_item_title);
        titleView.setText(title);
        summaryView = findViewById(R.id.tv_summary);
        String summary = attributes.getString(R.styleable.SimpleItemView_item_summary);
        summaryView.setText(summary);
        iconView = findViewById(R.id.iv_left_img);
        Drawable drawable = attributes.getDrawable(R.styleable.SimpleItemView_item_icon);
        iconView.setImageDrawable(drawable);
    }
}
