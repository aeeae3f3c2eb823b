package com.callato.callato.model;

import java.io.Serializable;

/** What sign-in answers: the session token, the user's community and the user. */
public class AuthResponse implements Serializable {
    private String token;
    private String communityId;
    private Resident user;

    public String getToken() {
        return token;
    }

    public String getCommunityId() {
        return communityId;
    }

    public Resident getUser() {
        return user;
    }
}
