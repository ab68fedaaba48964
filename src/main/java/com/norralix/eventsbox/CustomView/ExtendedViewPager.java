package com.norralix.eventsbox.CustomView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager for pages that hold zoomable TouchImageViews. ViewPager asks the view under the finger
 * through canScrollHorizontally before it turns the page, so a zoomed image pans until it reaches
 * its edge and only then does the drag turn the page.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
