/*
 * Presenter for CarDengjiContentFragment; it uses only the base attach and detach.
 */
package com.garvorix.max_library.carverify

import com.garvorix.max_library.base.BaseActivityP

class PCarDengjiContentFragment : BaseActivityP<CarDengjiContentFragment>()
