package com.garvorix.max_library.car_certificate

/**
 *introduce:              车辆认证实体类
 **/
data class CarCertificateBean(
    val data: CarCertificateDataBean,
    val outside_no: String,
    val success: Boolean,
    val message: String,
    val error_code: String,
)
