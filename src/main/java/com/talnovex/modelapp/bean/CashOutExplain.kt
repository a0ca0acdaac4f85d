/*
 * Pairs an explain text with a reminder text, both defaulting to empty.
 */
package com.talnovex.modelapp.bean

data class CashOutExplain(var explain: String = "",
                          var reminder: String = "")
