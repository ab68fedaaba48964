package com.norralix.eventsbox.model;

/**
 * Entry of the social networks screen: the address it opens, an icon resource and a name.
 */
public class SocialNetwork {

    private String name = "";
    private int icon = 0;
    private String url = "";

    public SocialNetwork(String url, int icon, String name) {
        this.url = url;
        this.icon = icon;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
