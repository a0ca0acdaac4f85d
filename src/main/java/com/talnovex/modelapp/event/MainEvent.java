/*
 * Carries one integer index as an event payload; the field stays mutable.
 */
package com.talnovex.modelapp.event;

public class MainEvent {
    public int index;

    public MainEvent(int index) {
        this.index = index;
    }
}
