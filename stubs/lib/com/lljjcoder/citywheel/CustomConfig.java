// Stand-in for CityPicker's CustomConfig (com.lljjcoder.citywheel): what a CustomCityPicker shows
// (title, colours, list data) and how.
package com.lljjcoder.citywheel;

import com.lljjcoder.bean.CustomCityData;

import java.util.ArrayList;
import java.util.List;

public class CustomConfig {
    /** Levels shown: PRO shows the first level only. */
    public enum WheelType { PRO }

    String title = "";
    String titleBackgroundColor = "#FFFFFF";
    String confirmTextColor = "#000000";
    String cancelTextColor = "#000000";
    int visibleItems = 5;
    /**
     * Stored but never read by this stub's picker, which has no wheels; in the real picker these
     * make the matching wheel wrap around.
     */
    boolean provinceCyclic, cityCyclic, districtCyclic;
    /**
     * Only PRO exists here, so the stub picker always shows a single level; the real enum also
     * offers levels with city and district.
     */
    WheelType wheelType = WheelType.PRO;
    private List<CustomCityData> cityDataList = new ArrayList<>();

    public void setCityDataList(List<CustomCityData> list) {
        cityDataList = list == null ? new ArrayList<CustomCityData>() : list;
    }

    public List<CustomCityData> getCityDataList() {
        return cityDataList;
    }

    public String getTitle() { return title; }
    public String getTitleBackgroundColor() { return titleBackgroundColor; }
    public String getConfirmTextColor() { return confirmTextColor; }
    public String getCancelTextColor() { return cancelTextColor; }
    public int getVisibleItems() { return visibleItems; }

    public static class Builder {
        private final CustomConfig config = new CustomConfig();

        public Builder title(String title) { config.title = title; return this; }
        public Builder titleBackgroundColor(String color) { config.titleBackgroundColor = color; return this; }
        public Builder confirTextColor(String color) { config.confirmTextColor = color; return this; }
        public Builder cancelTextColor(String color) { config.cancelTextColor = color; return this; }
        public Builder visibleItemsCount(int count) { config.visibleItems = count; return this; }
        public Builder provinceCyclic(boolean cyclic) { config.provinceCyclic = cyclic; return this; }
        public Builder cityCyclic(boolean cyclic) { config.cityCyclic = cyclic; return this; }
        public Builder districtCyclic(boolean cyclic) { config.districtCyclic = cyclic; return this; }
        public Builder setCityWheelType(WheelType type) { config.wheelType = type; return this; }

        public CustomConfig build() {
            return config;
        }
    }
}
