// Stand-in for Matisse's SelectionCreator (com.zhihu.matisse): what to pick, and how many, before
// starting the picker.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import java.util.Set;

public final class SelectionCreator {
    private final Activity activity;
    private final Set<MimeType> types;
    private int maxSelectable = 1;

    SelectionCreator(Activity activity, Set<MimeType> types) {
        this.activity = activity;
        this.types = types;
    }

    public SelectionCreator maxSelectable(int max) {
        maxSelectable = max;
        return this;
    }

    /**
     * Opens the system's picker for the chosen types; its answer comes to onActivityResult, and
     * Matisse reads at most maxSelectable images from it.
     */
    public void forResult(int requestCode) {
        Matisse.maxSelectable = maxSelectable;
        String[] mimeTypes = new String[types.size()];
        int i = 0;
        for (MimeType type : types) mimeTypes[i++] = type.type;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
