package com.norralix.eventsbox.gamification;

/**
 * One row of the "how to earn points" list: the points label (e.g. "+ 5"), its title, a drawable
 * resource id for the icon and the tooltip text.
 */
public class GamificationAction {

    private final String points;
    private final String title;
    private final int icon;
    private final String tooltip;

    public GamificationAction(String points, String title, int icon, String tooltip) {
        this.points = points;
        this.title = title;
        this.icon = icon;
        this.tooltip = tooltip;
    }

    public String getPoints() {
        return points;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTooltip() {
        return tooltip;
    }
}
