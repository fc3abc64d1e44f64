package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Chat;

/** 'f': a room chat line. */
public class ChatReceiveBean extends Chat {
}
