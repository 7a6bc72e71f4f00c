/*
 * Serializable record of string fields, so instances can be stored in a Bundle or Intent extra.
 */
package com.garvorix.max_library.bean

import java.io.Serializable

/**
 * Only imgPath and type are var, so they can be filled in after construction.
 */
data class DriverRestBeanData(
        val Address: String,
        val ArchivesCode: String,
        val CardCode: String,
        val Class: String,
        val DateOfBirth: String,
        val DateOfFirstIssue: String,
        val EndDate: String,
        val Name: String,
        val Nationality: String,
        val Record: String,
        val Sex: String,
        val StartDate: String,
        var imgPath: String,//自定义

        var type: String //自定义
) : Serializable
