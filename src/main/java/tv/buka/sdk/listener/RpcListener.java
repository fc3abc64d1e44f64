/*
 * Callback the app registers with RpcManagerListener.addListener to get each received room
 * command.
 */
package tv.buka.sdk.listener;

import tv.buka.sdk.entity.Rpc;

/** Room commands. */
public interface RpcListener {
    void onRpcReceive(Rpc rpc);
}
