package com.zalnovik.hashmaster;

/**
 * The styleable arrays that the custom views read by index. aapt orders each array as the
 * attributes are declared in res/values/attrs.xml.
 */
public class StyleableAttrs {

    public static class Styleable {
        public static final int[] SimpleItemView = R.styleable.SimpleItemView;
        public static final int[] SymmetryItemView = R.styleable.SymmetryItemView;
    }
}
