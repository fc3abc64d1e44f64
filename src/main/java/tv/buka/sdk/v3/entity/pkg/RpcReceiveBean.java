package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Rpc;

/** 'h': a room command. */
public class RpcReceiveBean extends Rpc {
}
