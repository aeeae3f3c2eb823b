/*
 * Holds the community's name, which sign-in stores as "communityName".
 */
package com.callato.callato.model;

import java.io.Serializable;

/** The housing community. */
public class Community implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
