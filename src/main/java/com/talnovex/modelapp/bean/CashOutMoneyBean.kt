/*
 * Holds a single money value kept as a string, empty until set.
 */
package com.talnovex.modelapp.bean

class CashOutMoneyBean {
    var money: String = ""
}
