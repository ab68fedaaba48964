// Stand-in for cl.jesualex.stooltip (sTooltip), a library no registry here serves: a text bubble shown in a
// PopupWindow beside a view, with the builder calls the app makes.
package cl.jesualex.stooltip;

import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {
    private final PopupWindow popup;

    private Tooltip(PopupWindow popup) {
        this.popup = popup;
    }

    public static Builder on(View anchor) {
        return new Builder(anchor);
    }

    public void close() {
        popup.dismiss();
    }

    public static class Builder {
        private final View anchor;
        private final TextView text;
        private final GradientDrawable background = new GradientDrawable();
        private boolean clickToHide;
        private Position position = Position.BOTTOM;

        Builder(View anchor) {
            this.anchor = anchor;
            text = new TextView(anchor.getContext());
            text.setPadding(16, 16, 16, 16);
            text.setBackground(background);
        }

        public Builder text(String value) { text.setText(value); return this; }
        public Builder color(int color) { background.setColor(color); return this; }
        public Builder border(int color, float width) { background.setStroke((int) Math.ceil(width), color); return this; }
        public Builder clickToHide(boolean value) { clickToHide = value; return this; }
        public Builder corner(int radius) { background.setCornerRadius(radius); return this; }
        public Builder position(Position value) { position = value; return this; }

        public Tooltip show(long duration) {
            PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Tooltip tooltip = new Tooltip(popup);
            if (clickToHide) text.setOnClickListener(v -> tooltip.close());
            // Only TOP moves the popup, lifting it by twice the anchor's height from the drop-down
            // spot below the anchor; START and END show below it like BOTTOM in this stub, unlike
            // sTooltip, which sets the bubble beside the anchor on that side.
            int yOff = position == Position.TOP ? -anchor.getHeight() * 2 : 0;
            popup.showAsDropDown(anchor, 0, yOff);
            if (duration > 0) new Handler(Looper.getMainLooper()).postDelayed(tooltip::close, duration);
            return tooltip;
        }
    }
}
