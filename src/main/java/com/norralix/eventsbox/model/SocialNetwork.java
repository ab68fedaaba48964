package com.norralix.eventsbox.model;

/**
 * Entry of the social networks screen: a name, an icon resource and the address it opens.
 */
public class SocialNetwork {

    private String name = "";
    private int icon = 0;
    private String url = "";

    public SocialNetwork(String url, int icon, String name) {
        this.name = name;
        this.icon = icon;
        this.url = url;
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
