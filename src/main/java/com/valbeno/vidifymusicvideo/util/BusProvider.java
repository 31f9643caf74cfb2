package com.valbeno.vidifymusicvideo.util;

// holds the single shared event bus
public final class BusProvider {

    /**
     * The same instance is returned to every caller, so posters and subscribers all meet on this
     * one bus.
     */
    private static final com.squareup.otto.Bus bus = new com.squareup.otto.Bus();

    public static com.squareup.otto.Bus getBus() {
        return bus;
    }

}
