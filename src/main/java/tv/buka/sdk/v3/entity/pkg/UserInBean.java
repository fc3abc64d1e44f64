package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.User;

/** 'a': a session logged into the room. */
public class UserInBean extends User {
}
