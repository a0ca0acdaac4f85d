/*
 * Declares an empty class with no properties or behaviour, built with no arguments.
 */
package com.talnovex.modelapp.bean

class ModelInfoBean() {


}
