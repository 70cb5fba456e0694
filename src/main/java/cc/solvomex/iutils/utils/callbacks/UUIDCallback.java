/*
 * Callback that receives the UUID found by a lookup once it completes.
 */
package cc.solvomex.iutils.utils.callbacks;

import java.util.UUID;

public interface UUIDCallback {

    void onQueryDone(UUID uuid);

}
