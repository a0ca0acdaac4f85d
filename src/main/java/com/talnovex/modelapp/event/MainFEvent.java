/*
 * Event object carrying one immutable firstOpenApp flag, fixed when it is built.
 */
package com.talnovex.modelapp.event;

public class MainFEvent {

    public final boolean firstOpenApp;

    public MainFEvent(boolean firstOpenApp) {
        this.firstOpenApp = firstOpenApp;
    }
}
