/*
 * Event object with one immutable flag that says whether to refresh.
 */
package com.talnovex.modelapp.event;

public class MinePageEvent {

    public final boolean refresh;

    public MinePageEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
