/*
 * Presenter for LiveCheckSuccessActivity; it uses only the base attach and detach.
 */
package com.garvorix.max_library.livecheck

import com.garvorix.max_library.base.BaseActivityP

class PliveCheckSuccess : BaseActivityP<LiveCheckSuccessActivity>()
