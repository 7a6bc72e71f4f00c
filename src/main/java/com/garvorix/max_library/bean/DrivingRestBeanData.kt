/*
 * Holds the vehicle fields carried in DrivingRestBean.data, all stored as strings, and is
 * Serializable so it can go through Java serialization.
 */
package com.garvorix.max_library.bean

import java.io.Serializable

/**
 * Only config_str and imgPath are var, so just these two can be reassigned after construction.
 * Every field is a String, which keeps the whole object serializable.
 */
data class DrivingRestBeanData(var config_str:String,val addr:String,val engine_num:String,val issue_date:String,val model:String,val owner:String,
                               val plate_num:String,val register_date:String,val use_character:String,val vehicle_type:String,val vin:String,var imgPath:String,//返回参数
                               val appproved_passenger_capacity:String,val approved_load:String,val approved_passenger_capacity:String,val energy_type:String,val file_no:String
                                        ,val gross_mass:String,val inspection_record:String,val overall_dimension:String,val traction_mass:String,val unladen_mass:String
                                ,) :Serializable
