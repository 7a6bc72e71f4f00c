/*
 * Holds service base addresses and full endpoint addresses as mutable companion properties.
 * Request code reads them when it builds a URL, as the receipt presenter does by appending paths
 * to API_BASE_URL_2.
 */
package com.garvorix.max_library.net

class Api {

    companion object {

        /**
         * Being vars, these can be reassigned before a request is built.
         */
        var API_BASE_URL = "https://data.example/"
        var API_BASE_URL_2 = "https://service.example/"
        var API_BASE_URL_TEMP = "https://temp.example/"

        /** Addresses the presenters wrote inline, settable like the bases above. */
        var RECEIPT_BX_UPLOAD_URL = "http://203.0.113.8:9009/invoice/app/reimbursement/upload_verify_result.json"
        var RECEIPT_MULTIPLE_UPLOAD_URL = "https://api.receipt-host.example/invoice/app/verify/upload_verify_result.json"
        var H5_PARAM_URL = ""
        var OSS_UPLOAD_URL = ""

    }

}
