// Stand-in for DatePicker's DateType (com.codbking.widget.bean): which fields the dialog picks.
package com.codbking.widget.bean;

public enum DateType {
    /** Year, month and day. */
    TYPE_YMD
}
