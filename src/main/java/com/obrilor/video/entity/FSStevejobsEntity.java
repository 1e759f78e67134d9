package com.obrilor.video.entity;

/** Whether the app-store entry may be shown. */
public class FSStevejobsEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private boolean approved;

    public boolean isApproved() {
        return approved;
    }
}
