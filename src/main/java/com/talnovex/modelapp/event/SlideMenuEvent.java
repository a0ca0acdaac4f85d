/*
 * Event object carrying one immutable firstOpenApp flag, fixed when it is built.
 */
package com.talnovex.modelapp.event;

public class SlideMenuEvent {

    public final boolean firstOpenApp;

    public SlideMenuEvent(boolean firstOpenApp) {
        this.firstOpenApp = firstOpenApp;
    }
}
