// Stand-in for com.l4digital.fastscroll, a library no registry here serves: the section-indexer contract
// that an adapter implements to label a fast-scroll bubble.
package com.l4digital.fastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FastScroller extends LinearLayout {
    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface SectionIndexer {
        CharSequence getSectionText(int position);
    }
}
