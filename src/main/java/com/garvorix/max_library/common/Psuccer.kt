/*
 * Presenter for SuccessActivity; it uses only the base attach and detach.
 */
package com.garvorix.max_library.common

import com.garvorix.max_library.base.BaseActivityP

class Psuccer : BaseActivityP<SuccessActivity>()
