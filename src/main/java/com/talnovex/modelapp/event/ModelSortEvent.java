package com.talnovex.modelapp.event;

import java.util.List;

/**
 * The labels chosen on the model screen panel.
 */
public class ModelSortEvent {

    public final List<Object> list;

    public ModelSortEvent(List<Object> list) {
        this.list = list;
    }
}
