package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Status;

/** 'q': a status of the room changed; this is the new one. */
public class StatusUpdateBean extends Status {
}
