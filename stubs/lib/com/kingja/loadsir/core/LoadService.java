// Stand-in for LoadSir's LoadService (com.kingja.loadsir): a frame put in the registered view's
// place that shows either that view or one state page; a tap on a page calls the reload listener.
package com.kingja.loadsir.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadService<T> {
    private final View target;
    private final FrameLayout frame;
    private final List<Callback> callbacks;
    private final Callback.OnReloadListener listener;
    private final Map<Class<?>, View> pages = new HashMap<>();
    private View shown;

    LoadService(View target, List<Callback> callbacks, Callback.OnReloadListener listener) {
        this.target = target;
        this.callbacks = callbacks;
        this.listener = listener;
        frame = new FrameLayout(target.getContext());
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) throw new IllegalStateException("The registered view has no parent");
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeViewAt(index);
        parent.addView(frame, index, params);
        frame.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows the page of the given registered Callback class over the hidden view. */
    public void showCallback(Class<? extends Callback> type) {
        View page = pages.get(type);
        if (page == null) {
            Callback callback = null;
            for (Callback c : callbacks) if (c.getClass() == type) callback = c;
            if (callback == null) throw new IllegalArgumentException(type.getName() + " is not added to LoadSir");
            page = LayoutInflater.from(frame.getContext()).inflate(callback.onCreateView(), frame, false);
            page.setOnClickListener(v -> {
                if (listener != null) listener.onReload(v);
            });
            pages.put(type, page);
        }
        if (shown == page) return;
        if (shown != null) frame.removeView(shown);
        frame.addView(page);
        shown = page;
        target.setVisibility(View.INVISIBLE);
    }

    /** Shows the registered view again. */
    public void showSuccess() {
        if (shown != null) frame.removeView(shown);
        shown = null;
        target.setVisibility(View.VISIBLE);
    }
}
