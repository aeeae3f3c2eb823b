package com.callato.callato.model;

import java.io.Serializable;

/** Opening and closing time of a service, each as "HH:mm:ss". */
public class Timetable implements Serializable {
    private String openingTime;
    private String closingTime;

    public String getOpeningTime() {
        return openingTime;
    }

    public String getClosingTime() {
        return closingTime;
    }
}
