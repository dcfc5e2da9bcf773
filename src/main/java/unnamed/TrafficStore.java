/*
 * Plain statics with no locking, so they stay consistent only while every read and write happens
 * on the main looper; tests reset them by replacing the lists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Traffic figures shared by DataService, which writes them once a second on the main looper, and
 * MainActivity, which plots them. Each history holds 300 samples in bytes per second, oldest first.
 */
public class TrafficStore {
    public static List<Long> downloadHistory = new ArrayList<>(Collections.nCopies(300, 0L));
    public static List<Long> uploadHistory = new ArrayList<>(Collections.nCopies(300, 0L));
    public static Long downloadSpeed = 0L;
    public static Long uploadSpeed = 0L;
}
