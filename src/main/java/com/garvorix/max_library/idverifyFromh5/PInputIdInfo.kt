/*
 * Presenter for IdInputInfoActivity; it uses only the base attach and detach.
 */
package com.garvorix.max_library.idverifyFromh5

import com.garvorix.max_library.base.BaseActivityP

class PInputIdInfo : BaseActivityP<IdInputInfoActivity>()
