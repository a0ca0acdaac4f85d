// Stand-in for CityPicker's CustomCityPicker (com.lljjcoder.style.citycustome): a bottom dialog
// listing the config's entries; tapping one (or confirming the checked one) reports it.
package com.lljjcoder.style.citycustome;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCustomCityPickerItemClickListener;
import com.lljjcoder.bean.CustomCityData;
import com.lljjcoder.citywheel.CustomConfig;

import java.util.List;

public class CustomCityPicker {
    private final Context context;
    private CustomConfig config;
    private OnCustomCityPickerItemClickListener listener;
    private Dialog dialog;

    public CustomCityPicker(Context context) {
        this.context = context;
    }

    public void setCustomConfig(CustomConfig config) {
        this.config = config;
    }

    public void setOnCustomCityPickerItemClickListener(OnCustomCityPickerItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        if (config == null) return;
        final List<CustomCityData> data = config.getCityDataList();
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor(config.getTitleBackgroundColor()));
        TextView cancel = button("取消", config.getCancelTextColor(), 12 * dp);
        TextView title = new TextView(context);
        title.setText(config.getTitle());
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16);
        TextView confirm = button("确定", config.getConfirmTextColor(), 12 * dp);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, 48 * dp, 1));
        bar.addView(confirm);

        // A plain single-choice list stands in for the real picker's scrolling wheels.
        final ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, data));
        if (!data.isEmpty()) list.setItemChecked(0, true);
        // Tapping a row reports it and closes at once, whereas the real picker reports only on
        // confirm.
        list.setOnItemClickListener((parent, view, position, id) -> report(data.get(position)));
        // Cancel only dismisses here; the real picker also calls the listener's onCancel, which
        // this stub's listener does not have.
        cancel.setOnClickListener(v -> dialog.dismiss());
        confirm.setOnClickListener(v -> {
            int checked = list.getCheckedItemPosition();
            if (checked >= 0 && checked < data.size()) report(data.get(checked));
            else dialog.dismiss();
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int rows = Math.min(Math.max(config.getVisibleItems(), 1), Math.max(data.size(), 1));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rows * 48 * dp));
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private TextView button(String text, String color, int padding) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(15);
        view.setTextColor(Color.parseColor(color));
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private void report(CustomCityData item) {
        dialog.dismiss();
        if (listener != null) listener.onSelected(item, null, null);
    }
}
