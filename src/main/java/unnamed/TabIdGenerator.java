package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids of the private browser's tabs: unique within the process (also the tag of the tab's fragment).
 */
public final class TabIdGenerator {
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    private TabIdGenerator() {
    }

    public static int nextId() {
        return NEXT.getAndIncrement();
    }
}
