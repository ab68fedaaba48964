package com.norralix.eventsbox.sections;

import java.io.Serializable;

/**
 * One page of a section (table section_page). type decides how it opens: 0 as an in-app page
 * (title and body), 1 as the url in a browser, 2 as the file.
 */
public class SectionPage implements Serializable {

    private int id = 0;
    private String title = "";
    private String body = "";
    private int type = 0;
    private String url = "";
    private String file = "";
    private int section = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }
}
