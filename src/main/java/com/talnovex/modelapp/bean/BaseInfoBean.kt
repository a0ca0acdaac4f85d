/*
 * Holds three text fields, aboutus, agreement and statement, each defaulting to empty.
 */
package com.talnovex.modelapp.bean

data class BaseInfoBean(var aboutus: String = "",
                        var agreement: String = "",
                        var statement: String = "")
