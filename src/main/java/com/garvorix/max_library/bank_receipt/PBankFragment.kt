/*
 * Presenter for BankFragment; it adds nothing to the base attach and detach.
 */
package com.garvorix.max_library.bank_receipt

import com.garvorix.max_library.base.BaseActivityP

class PBankFragment : BaseActivityP<BankFragment>()
