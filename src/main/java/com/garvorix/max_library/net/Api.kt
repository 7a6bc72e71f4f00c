package com.garvorix.max_library.net

class Api {

    companion object {

        /**
         * Each base ends with a slash, and callers append paths without a leading one.
         */
        val API_BASE_URL = "https://data.example/"
        val API_BASE_URL_2 = "https://service.example/"
        val API_BASE_URL_TEMP = "https://temp.example/"

    }

}
