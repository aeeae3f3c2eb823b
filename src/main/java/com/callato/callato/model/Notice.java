/*
 * Carries one notice's title, comment and date text; DetailsActivity receives it as a Serializable
 * extra to show its detail.
 */
package com.callato.callato.model;

import java.io.Serializable;

/** A notice posted to the community. */
public class Notice implements Serializable {
    private String title;
    private String comment;
    private String date;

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
