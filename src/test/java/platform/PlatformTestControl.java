package platform;

/** Test code only: pays an order, and reads what the platform stand-in keeps that its answers do not show. */
public class PlatformTestControl {
    /** Marks an order paid, as the payment channel would. */
    public static void markPaid(String orderNo) {
        synchronized (PlatformServer.class) {
            PlatformServer.Order order = PlatformServer.orders.get(orderNo);
            if (order == null) {
                throw new IllegalArgumentException("no such order: " + orderNo);
            }
            order.paid = true;
        }
    }

    /** When the platform last heard start or alive for the account, or null after end. */
    public static Long playMark(String username) {
        synchronized (PlatformServer.class) {
            return PlatformServer.playMarks.get(username);
        }
    }
}
