package androidx.recyclerview;

public final class R {
    private R() { }

    public static final class attr {
        private attr() { }

        public static final int fastScrollEnabled = 2130903591;
        public static final int fastScrollHorizontalThumbDrawable = 2130903592;
        public static final int fastScrollHorizontalTrackDrawable = 2130903593;
        public static final int fastScrollVerticalThumbDrawable = 2130903594;
        public static final int fastScrollVerticalTrackDrawable = 2130903595;
        public static final int layoutManager = 2130903763;
        public static final int recyclerViewStyle = 2130904157;
        public static final int reverseLayout = 2130904163;
        public static final int spanCount = 2130904230;
        public static final int stackFromEnd = 2130904241;
    }

    public static final class dimen {
        private dimen() { }

        public static final int fastscroll_default_thickness = 2131099856;
        public static final int fastscroll_margin = 2131099860;
        public static final int fastscroll_minimum_range = 2131099861;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099875;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131099876;
        public static final int item_touch_helper_swipe_escape_velocity = 2131099877;
    }

    public static final class id {
        private id() { }

        public static final int item_touch_helper_previous_elevation = 2131297565;
    }

    public static final class styleable {
        private styleable() { }

        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;
        public static final int[] RecyclerView = new int[] { 16842948, 16842987, 16842993, R.attr.fastScrollEnabled, R.attr.fastScrollHorizontalThumbDrawable, R.attr.fastScrollHorizontalTrackDrawable, R.attr.fastScrollVerticalThumbDrawable, R.attr.fastScrollVerticalTrackDrawable, R.attr.layoutManager, R.attr.reverseLayout, R.attr.spanCount, R.attr.stackFromEnd };
    }
}
