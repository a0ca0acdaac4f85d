/*
 * LoadSir state page whose view is inflated from layout_empty.
 */
package com.talnovex.modelapp.net.loadCallBack

import com.kingja.loadsir.callback.Callback
import com.talnovex.modelapp.R

class EmptyCallback : Callback() {
    override fun onCreateView(): Int = R.layout.layout_empty
}
