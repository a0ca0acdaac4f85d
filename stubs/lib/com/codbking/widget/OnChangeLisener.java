// Stand-in for DatePicker's OnChangeLisener (com.codbking.widget): told each date the wheels of a
// DatePickDialog move to.
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {
    void onChanged(Date date);
}
