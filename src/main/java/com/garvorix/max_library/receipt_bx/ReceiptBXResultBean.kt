/*
 * Holds one reimbursement receipt picture's result. The recognition fields are fixed when the
 * object is built, while upLoadId, code and errorMrsage are vars that change once the upload has
 * run.
 */
package com.garvorix.max_library.receipt_bx

/**
 * One picture's result: the recognition answer (result) with the fields the verification step
 * adds, then the upload's id and code 200, or code 203 and errorMrsage when the upload fails.
 */
class ReceiptBXResultBean(
    val result: List<ResultBean>,
    val imgPath: String?,
    val inv_status: String,
    val chaeck_receipt_state: String?,
    var upLoadId: String,
    var code: Int,
    var errorMrsage: String
) {
    /**
     * Pairs a receipt's type with its details, one entry per receipt found in the picture.
     */
    class ResultBean(val type: String, val details: Details)

    class Details(
        val number: String, val code: String, val check_code: String?,
        val pretax_amount: String, val total: String, val date: String
    )
}
