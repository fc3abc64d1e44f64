package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Status;

/** 'i': a status was added to the room. */
public class StatusAddBean extends Status {
}
