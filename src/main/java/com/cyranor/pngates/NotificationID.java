package com.cyranor.pngates;

import java.util.concurrent.atomic.AtomicInteger;

/*
    A new id for each notification, so one does not replace another.
 */

public class NotificationID {
    private final static AtomicInteger c = new AtomicInteger(0);

    public static int getID() {
        return c.incrementAndGet();
    }
}
