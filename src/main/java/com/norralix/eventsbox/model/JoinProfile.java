package com.norralix.eventsbox.model;

/**
 * One line of the profile screen built from the attendee's fields: type tells the adapter how to
 * show it, ref is the field's reference, and link the address a tap opens.
 */
public class JoinProfile {

    private int id = 0;
    private int type = 0;
    private String ref = "";
    private String title = "";
    private String text = "";
    private String link = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
