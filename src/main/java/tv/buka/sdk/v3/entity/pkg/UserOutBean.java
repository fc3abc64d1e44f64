package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.User;

/** 'e': a session logged out of the room. */
public class UserOutBean extends User {
}
