package platform;

/** Test code only: what the platform stand-in keeps that the SDK's answers do not show. */
public class PlatformTestControl {
    /** When the platform last heard start or alive for the account, or null after end. */
    public static Long playMark(String username) {
        synchronized (PlatformServer.class) {
            return PlatformServer.playMarks.get(username);
        }
    }
}
