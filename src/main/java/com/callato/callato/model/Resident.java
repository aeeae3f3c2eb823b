/*
 * Holds one resident's profile, both in the sign-in answer and as the resident detail's argument.
 * Floor and phone are ints, so a phone keeps no leading zero or plus sign and cannot exceed
 * 2147483647.
 */
package com.callato.callato.model;

import java.io.Serializable;

/** A resident (also the administrator and the doorman); the photo is /images/users/<id>.jpg. */
public class Resident implements Serializable {
    private String id;
    private String name;
    private String surname;
    private String address;
    private int floor;
    private String letter;
    private int phone;
    private String email;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getAddress() {
        return address;
    }

    public int getFloor() {
        return floor;
    }

    public String getLetter() {
        return letter;
    }

    public int getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
