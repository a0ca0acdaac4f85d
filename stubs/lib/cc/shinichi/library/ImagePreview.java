// Stand-in for BigImageViewPager's ImagePreview (cc.shinichi.library): shows images full screen in
// a dialog pager from a given index; a tap closes, a double tap zooms through the scale levels, a
// vertical drag closes, and the download button saves the shown image.
package cc.shinichi.library;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cc.shinichi.library.bean.ImageInfo;

public class ImagePreview {
    /** How images load: Default shows the thumbnail until the original arrives. */
    public enum LoadStrategy { Default }

    private static final ImagePreview INSTANCE = new ImagePreview();

    private Context context;
    private int index;
    private List<ImageInfo> images = new ArrayList<>();
    private boolean showDownButton;
    private String folderName = "Download";
    private float minScale = 1, mediumScale = 3, maxScale = 5;
    private int zoomDuration = 200;
    private boolean enableDragClose;

    public static ImagePreview getInstance() {
        return INSTANCE;
    }

    public ImagePreview setContext(Context context) { this.context = context; return this; }
    public ImagePreview setIndex(int index) { this.index = index; return this; }
    public ImagePreview setImageInfoList(List<ImageInfo> images) { this.images = images; return this; }
    public ImagePreview setShowDownButton(boolean show) { showDownButton = show; return this; }
    /**
     * This stub ignores the strategy and always loads the original with the thumbnail shown
     * meanwhile, whereas the library uses it to choose between thumbnail and original.
     */
    public ImagePreview setLoadStrategy(LoadStrategy strategy) { return this; }
    public ImagePreview setFolderName(String name) { folderName = name; return this; }
    public ImagePreview setZoomTransitionDuration(int millis) { zoomDuration = millis; return this; }
    public ImagePreview setEnableDragClose(boolean enable) { enableDragClose = enable; return this; }

    public ImagePreview setScaleLevel(int min, int medium, int max) {
        minScale = min;
        mediumScale = medium;
        maxScale = max;
        return this;
    }

    /** Opens the preview at the set index. */
    public void start() {
        // Without a context or images this stub returns quietly, whereas the library throws an
        // IllegalArgumentException.
        if (context == null || images == null || images.isEmpty()) return;
        final Context ctx = context;
        final List<ImageInfo> list = new ArrayList<>(images);
        // This stub shows the pager in a full-screen Dialog on the given context, whereas the
        // library starts its own preview activity.
        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(ctx);
        root.setBackgroundColor(Color.BLACK);
        final ViewPager pager = new ViewPager(ctx);
        pager.setId(View.generateViewId());
        final TextView counter = new TextView(ctx);
        counter.setTextColor(Color.WHITE);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = page(ctx, dialog, list.get(position));
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                counter.setText((position + 1) + "/" + list.size());
            }
        });
        int start = Math.max(0, Math.min(index, list.size() - 1));
        pager.setCurrentItem(start, false);
        counter.setText((start + 1) + "/" + list.size());
        root.addView(pager);
        int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);
        counter.setPadding(pad, pad, pad, pad);
        root.addView(counter, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        if (showDownButton) {
            TextView down = new TextView(ctx);
            down.setText("下载");
            down.setTextColor(Color.WHITE);
            down.setPadding(pad, pad, pad, pad);
            down.setOnClickListener(v -> download(ctx, list.get(pager.getCurrentItem()).getOriginUrl()));
            root.addView(down, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));
        }
        dialog.setContentView(root);
        dialog.setOnDismissListener(d -> context = null);
        dialog.show();
    }

    @SuppressLint("ClickableViewAccessibility")
    private ImageView page(Context ctx, final Dialog dialog, ImageInfo info) {
        final ImageView image = new ImageView(ctx);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(ctx).load(info.getOriginUrl()).thumbnail(Glide.with(ctx).load(info.getThumbnailUrl())).into(image);
        image.setOnClickListener(v -> dialog.dismiss());
        final GestureDetector detector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return image.performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = image.getScaleX();
                float next = scale < mediumScale ? mediumScale : scale < maxScale ? maxScale : minScale;
                // Zoom here scales the whole ImageView about its centre, and the zoomed image
                // cannot be panned, unlike in the library's zoomable image views.
                image.animate().scaleX(next).scaleY(next).setDuration(zoomDuration).start();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (enableDragClose && image.getScaleX() <= minScale && e1 != null) {
                    image.setTranslationY(e2.getRawY() - e1.getRawY());
                }
                return true;
            }
        });
        image.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (Math.abs(image.getTranslationY()) > v.getHeight() / 5f && action == MotionEvent.ACTION_UP) dialog.dismiss();
                else image.animate().translationY(0).setDuration(zoomDuration).start();
            }
            return true;
        });
        return image;
    }

    /** Saves the image into the app's pictures folder under the folder name, off the main thread. */
    private void download(final Context ctx, final String url) {
        final Context app = ctx.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String message;
            try {
                File source = Glide.with(app).asFile().load(url).submit().get();
                File base = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File dir = new File(base != null ? base : app.getFilesDir(), folderName);
                if (!dir.isDirectory() && !dir.mkdirs()) throw new IllegalStateException("cannot create " + dir);
                String name = fileName(url);
                File target = new File(dir, name);
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                message = "已保存到 " + target.getAbsolutePath();
            } catch (Exception e) {
                message = "保存失败";
            }
            final String text = message;
            main.post(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
        }).start();
    }

    private static String fileName(String url) {
        String name = url == null ? "" : url.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.isEmpty() ? "image_" + System.currentTimeMillis() + ".jpg" : name;
    }
}
