package com.garvorix.max_library.livecheck

// 定义一个名为 DataResultBean 的数据类
data class DataResultBean(
    val code: String, // 定义一个名为 code 的字符串类型的变量
    val msg: String // 定义一个名为 msg 的字符串类型的变量
)
