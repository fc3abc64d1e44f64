package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Num;

/** 'c': the room's user count. */
public class NumBean extends Num {
}
