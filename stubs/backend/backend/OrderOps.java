/*
 * Part of the backend stand-in (see Backend): the order flow's own operations (cart, checkout preview,
 * orders, payment, coupons, after-sales), each computing its answer from the posted values and the
 * collections.
 */
package backend;

import java.util.Map;

final class OrderOps {
    private OrderOps() {
    }

    static void register(Map<String, Backend.Op> ops) {
    }
}
