/*
 * Plain holder for one scanned lead. LeadsDAOImplem.insert writes each of its six fields to the
 * matching column of the Lead table, and its select fills a LeadNM back through these setters.
 */
package com.norralix.eventsbox.leads;

/**
 * A scanned lead (table Lead): the attendee id and the contact data the scan returned.
 */
public class Lead {

    /**
     * A new Lead starts with id 0 and empty strings, so one built without calling every setter
     * still writes non-null text to each column, unless a setter was given null.
     */
    private int id = 0;
    private String name = "";
    private String last_name = "";
    private String img = "";
    private String position = "";
    private String company = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
