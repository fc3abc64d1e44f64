package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.User;

/** 'g': the socket of a room member dropped. */
public class UserDisconnectBean extends User {
}
