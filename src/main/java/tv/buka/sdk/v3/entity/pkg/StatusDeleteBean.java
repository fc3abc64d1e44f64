package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Status;

/** 'p': a status was removed from the room. */
public class StatusDeleteBean extends Status {
}
