/*
 * Part of the backend stand-in (see Backend): the store tools' own operations (store, staff, update check,
 * outbound, vouchers, topics, store help), each computing its answer from the posted values and the
 * collections.
 */
package backend;

import java.util.Map;

final class StoreOps {
    private StoreOps() {
    }

    static void register(Map<String, Backend.Op> ops) {
    }
}
