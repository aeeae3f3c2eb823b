package com.callato.callato.model;

import java.io.Serializable;

/** A booking of a service; checkin and checkout are "yyyy-MM-dd HH:mm:ss". */
public class Reservation implements Serializable {
    private Service service;
    private String checkin;
    private String checkout;

    public Service getService() {
        return service;
    }

    public String getCheckin() {
        return checkin;
    }

    public String getCheckout() {
        return checkout;
    }
}
