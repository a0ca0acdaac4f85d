package com.talnovex.modelapp.widget.a_z

import com.talnovex.modelapp.bean.CityBean

/**
 * 按首字母排序：A to Z, anything that is not a letter (such as "#") last.
 */
class PinyinPhone : Comparator<CityBean.CityData> {

    override fun compare(o1: CityBean.CityData, o2: CityBean.CityData): Int {
        val l1 = isLetter(o1.initial)
        val l2 = isLetter(o2.initial)
        return when {
            l1 && !l2 -> -1
            !l1 && l2 -> 1
            else -> o1.initial.compareTo(o2.initial)
        }
    }

    private fun isLetter(initial: String): Boolean {
        return initial.matches("[A-Z]".toRegex())
    }
}
