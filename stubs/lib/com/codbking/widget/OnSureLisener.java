// Stand-in for DatePicker's OnSureLisener (com.codbking.widget): told the date confirmed in a
// DatePickDialog.
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
