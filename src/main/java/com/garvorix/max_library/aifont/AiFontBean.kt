package com.garvorix.max_library.aifont

/**
 * type 0 carries the saved image path; types 1 to 4 carry an empty img.
 */
data class AiFontBean(
    var img: String = "",
    var type: Int = 0,//, 图片 识别完返回  type为0   个人主页 type为1
)
