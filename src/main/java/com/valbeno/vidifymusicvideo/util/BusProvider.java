package com.valbeno.vidifymusicvideo.util;

import com.squareup.otto.Bus;

// holds the single shared event bus
public final class BusProvider {

    /**
     * The same instance is returned to every caller, so posters and subscribers all meet on this
     * one bus.
     */
    private static final Bus bus = new Bus();

    public static Bus getBus() {
        return bus;
    }

}
