/*
 * Carries one integer status, which is zero when not given.
 */
package com.talnovex.modelapp.bean

data class RealNamePayBean(
    var status: Int = 0,
)
