/*
 * Uses the FileProvider's onCreate as an early startup hook to initialise library state before
 * returning true. It resolves the Application and turns on AutoSizeConfig logging with device size
 * disabled. It then stores the application in GarvoRixMax and passes it to StartUtlis. query only
 * forwards to FileProvider.
 */
package com.garvorix.max_library.util

import android.app.Application
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal

import androidx.core.content.FileProvider

import com.garvorix.max_library.autosize.AutoSizeConfig
import com.garvorix.max_library.autosize.utils.AutoSizeUtils
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.common.route.StartUtlis

class GarvoRixFileProvider : FileProvider() {
    override fun onCreate(): Boolean {
        val application = context!!.applicationContext ?: AutoSizeUtils.getApplicationByReflect()
        AutoSizeConfig.getInstance().setLog(true).init(application as Application).isUseDeviceSize = false
        GarvoRixMax.application = application
        StartUtlis.init(application)
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String?>?,
        queryArgs: Bundle?,
        cancellationSignal: CancellationSignal?
    ): Cursor? {
        return super.query(uri, projection, queryArgs, cancellationSignal)
    }
}
