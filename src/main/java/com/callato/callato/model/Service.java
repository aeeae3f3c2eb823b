package com.callato.callato.model;

import java.io.Serializable;

/** A community service; reservable ones are the shared spaces that can be booked. */
public class Service implements Serializable {
    private String id;
    private String name;
    private Timetable timetable;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Timetable getTimetable() {
        return timetable;
    }

    /** The spinner of ReservationFragment shows this as the label. */
    @Override
    public String toString() {
        return name;
    }
}
