/*
 * Immutable event holding one string, unid, set once at construction.
 */
package com.talnovex.modelapp.event;

public class WXLoginEvent {

    public final String unid;

    public WXLoginEvent(String unid) {
        this.unid = unid;
    }

}
