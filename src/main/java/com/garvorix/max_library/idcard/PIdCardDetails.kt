/*
 * Declares only a log tag, typed on IdCardDetails through BaseActivityP.
 */
package com.garvorix.max_library.idcard

import com.garvorix.max_library.base.BaseActivityP

class PIdCardDetails : BaseActivityP<IdCardDetails>(){

    val TAG : String = "PIdCardDetails"

}
