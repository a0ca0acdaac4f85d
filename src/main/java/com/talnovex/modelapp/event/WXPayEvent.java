/*
 * Immutable event carrying one int, message, fixed when it is constructed.
 */
package com.talnovex.modelapp.event;

public class WXPayEvent {

    public final int message;

    public WXPayEvent(int message) {
        this.message = message;
    }

}
