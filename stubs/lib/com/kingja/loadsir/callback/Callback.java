// Stand-in for LoadSir's Callback (com.kingja.loadsir): one state page (empty, error, ...) shown in
// place of a registered view; the subclass names the page's layout.
package com.kingja.loadsir.callback;

import android.view.View;

public abstract class Callback {

    /** Layout resource of this page. */
    public abstract int onCreateView();

    /** Told when a shown page of this kind is tapped. */
    public interface OnReloadListener {
        void onReload(View v);
    }
}
