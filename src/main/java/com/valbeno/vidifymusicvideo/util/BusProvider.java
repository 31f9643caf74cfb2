package com.valbeno.vidifymusicvideo.util;

// holds the single shared event bus
public final class BusProvider {

    /**
     * The same instance is returned to every caller, so posters and subscribers all meet on this
     * one bus.
     */
    private static final com.b.a.b bus = new com.b.a.b();

    public static com.b.a.b getBus() {
        return bus;
    }

}
