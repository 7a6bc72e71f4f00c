package com.garvorix.max_library.car_certificate

/**
 * Every field except imgPath is a read-only String. imgPath is var and is part of equals, hashCode
 * and copy, so reassigning it changes how an instance compares and hashes.
 */
data class CarCertificateDataBean (
    val AxleNum: String, //轴数
    val CarBrand: String, // 汽车品牌
    val CarColor: String, //颜色
    val CarModel: String, //车辆型号
    val CarName: String, //车辆型号名称
    val CertificateDate: String, //检验日期
    val CertificationNo: String, //检验编号
    val Displacement: String, //排量
    val EmissionStandard: String, //排放标准
    val EngineNo: String, //发动机号
    val EngineType: String, //发动机型号
    val FuelType: String, //燃料种类
    val LimitPassenger: String, //准乘人数
    val ManufactureDate: String, //出厂日期
    val Manufacturer: String, //生产企业
    val Power: String, //功率
    val SaddleMass : String, // 成套质量限值
    val SpeedLimit: String, //车速限值
    val SteeringType: String, //转向形式
    val TotalWeight: String, //总质量
    val TyreNum: String, //轮胎数
    val VinNo: String, //车辆识别代号
    val Wheelbase: String, //轴距
    var imgPath : String
)
