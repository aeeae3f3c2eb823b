package com.callato.callato.model;

import java.io.Serializable;

/** One incident of the community; its photo is served at /images/incidents/<id>.jpg. */
public class Incident implements Serializable {
    private String id;
    private String title;
    private String comment;
    private String date;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }
}
