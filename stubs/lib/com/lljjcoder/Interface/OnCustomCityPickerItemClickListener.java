// Stand-in for CityPicker's OnCustomCityPickerItemClickListener (com.lljjcoder.Interface): told
// the entries chosen in a CustomCityPicker.
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CustomCityData;

public abstract class OnCustomCityPickerItemClickListener {

    /** The chosen entry of each shown level; levels not shown are null. */
    public void onSelected(CustomCityData province, CustomCityData city, CustomCityData district) {
    }
}
