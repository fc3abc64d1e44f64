package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.User;

/** 'd': a member's profile changed; this is the new one. */
public class UserUpdateBean extends User {
}
