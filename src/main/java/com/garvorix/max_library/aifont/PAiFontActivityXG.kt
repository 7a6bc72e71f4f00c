/*
 * Presenter that AiFontActivityXG creates through newP, with no members of its own.
 */
package com.garvorix.max_library.aifont

import com.garvorix.max_library.base.BaseActivityP

class PAiFontActivityXG:BaseActivityP<AiFontActivityXG>(){
}
