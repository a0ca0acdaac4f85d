// Stand-in for FlowLayout's TagFlowLayout (com.zhy.view.flowlayout): a FlowLayout of an adapter's
// tags that a tap selects or unselects, within a maximum count, and reports.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {
    private TagAdapter mAdapter;
    private int mMaxSelectCount = -1;
    private final Set<Integer> mSelected = new HashSet<>();
    private OnTagClickListener mOnTagClickListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagAdapter getAdapter() {
        return mAdapter;
    }

    /** Shows the adapter's tags, none selected but those whose view comes selected or checked. */
    public void setAdapter(TagAdapter adapter) {
        if (mAdapter != null) mAdapter.setOnDataChanged(null);
        mAdapter = adapter;
        mSelected.clear();
        adapter.setOnDataChanged(this::buildTags);
        buildTags();
    }

    public int getMaxSelectCount() {
        return mMaxSelectCount;
    }

    /** At most this many tags are selected at once; 0 or less means no limit. */
    public void setMaxSelectCount(int count) {
        mMaxSelectCount = count;
    }

    /** Positions of the selected tags; changes show after adapter.notifyDataChanged(). */
    public Set<Integer> getSelectedList() {
        return mSelected;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    private void buildTags() {
        removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View tag = mAdapter.getView(this, i, mAdapter.getItem(i));
            if (tag.isSelected() || (tag instanceof Checkable && ((Checkable) tag).isChecked())) mSelected.add(i);
            mark(tag, mSelected.contains(i));
            final int position = i;
            tag.setOnClickListener(v -> onTagTapped(v, position));
            addView(tag);
        }
    }

    private void onTagTapped(View tag, int position) {
        if (mSelected.contains(position)) {
            mSelected.remove(position);
            mark(tag, false);
        } else {
            if (mMaxSelectCount == 1 && mSelected.size() == 1) {
                int old = mSelected.iterator().next();
                mSelected.clear();
                if (old < getChildCount()) mark(getChildAt(old), false);
            }
            if (mMaxSelectCount > 0 && mSelected.size() >= mMaxSelectCount) {
                // refused, and still reported
                mark(tag, false);
            } else {
                mSelected.add(position);
                mark(tag, true);
            }
        }
        if (mOnTagClickListener != null) mOnTagClickListener.onTagClick(tag, position, this);
    }

    private static void mark(View tag, boolean selected) {
        tag.setSelected(selected);
        if (tag instanceof Checkable) ((Checkable) tag).setChecked(selected);
    }
}
