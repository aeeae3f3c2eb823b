/*
 * Builds a booking request field by field. It has only setters, so a reflective serializer such as
 * Gson reads the fields, and renaming one changes the key sent to the server.
 */
package com.callato.callato.model;

/** The body of a new reservation; both dates are "yyyy-MM-dd HH:mm:ss". */
public class ReservationRequest {
    private String communityId;
    private String userId;
    private String spaceId;
    private String startDate;
    private String endDate;

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
