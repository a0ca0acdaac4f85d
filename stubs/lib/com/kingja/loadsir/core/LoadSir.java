// Stand-in for LoadSir (com.kingja.loadsir): holds the app-wide state pages and puts registered
// views under them.
package com.kingja.loadsir.core;

import android.view.View;

import com.kingja.loadsir.callback.Callback;

import java.util.ArrayList;
import java.util.List;

public class LoadSir {
    private static LoadSir sDefault = new LoadSir(new ArrayList<Callback>());

    final List<Callback> callbacks;

    private LoadSir(List<Callback> callbacks) {
        this.callbacks = callbacks;
    }

    public static LoadSir getDefault() {
        return sDefault;
    }

    public static Builder beginBuilder() {
        return new Builder();
    }

    /** Wraps the view (which must sit in a parent) so its state pages can be shown in its place. */
    public LoadService register(View target, Callback.OnReloadListener listener) {
        return new LoadService(target, callbacks, listener);
    }

    public static class Builder {
        private final List<Callback> callbacks = new ArrayList<>();

        public Builder addCallback(Callback callback) {
            callbacks.add(callback);
            return this;
        }

        /** Makes these pages the default LoadSir's. */
        public void commit() {
            sDefault = new LoadSir(new ArrayList<>(callbacks));
        }
    }
}
