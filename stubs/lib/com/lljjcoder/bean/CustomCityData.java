// Stand-in for CityPicker's CustomCityData (com.lljjcoder.bean): one entry of a custom picker list.
package com.lljjcoder.bean;

public class CustomCityData {
    private String id;
    private String name;

    public CustomCityData(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
