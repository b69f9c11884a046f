// Stand-in for the yalantis Filter widget: the type only, as the app just keeps it in a field.
package com.yalantis.filter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Filter<T> extends FrameLayout {
    public Filter(Context context) {
        super(context);
    }

    public Filter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
