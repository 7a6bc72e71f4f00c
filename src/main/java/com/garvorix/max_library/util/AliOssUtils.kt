/*
 * Uploads files as multipart posts and reports each result to a per-call callback and then to an
 * optional shared listener. img and listener live in the companion, so every upload in the process
 * shares them. initRun clears both when a new flow starts; setImg only changes the log label.
 */
package com.garvorix.max_library.util

import com.garvorix.max_library.net.Api
import java.io.File

/**
 * Uploads sample pictures to the OSS upload service (Api.OSS_UPLOAD_URL).
 */
class AliOssUtils {
    companion object {
        private const val TAG = "AliOssUtils"
        private var img: String? = null
        /**
         * Shared by all callers, so setting a listener replaces whichever one was there before.
         */
        private var listener: ((Boolean) -> Unit)? = null

        /** Starts a fresh run: forgets the picture label and listener of an earlier screen. */
        fun initRun() {
            img = null
            listener = null
        }

        /** Labels the pictures uploaded from now on (used in the upload log). */
        fun setImg(img: String) {
            this.img = img
        }

        /** Also told each upload's result, after the upload's own callback. */
        fun setListener(listener: (Boolean) -> Unit) {
            this.listener = listener
        }

        /**
         * Posts the file as multipart fields "folder" and "file"; callback gets true once the
         * service accepted it, false on any error (on the main thread).
         */
        fun upImgOssFile(file: File, folder: String, callback: (Boolean) -> Unit) {
            HttpClientUtils().post(Api.OSS_UPLOAD_URL)
                .addParameter("folder", folder)
                .addFile("file", file)
                .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                    // Both outcomes go through done, so the log line, the callback and the
                    // listener always run in the same order.
                    override fun onSuccess(json: String?) = done(true, json)

                    override fun onError(errorMsg: String?) = done(false, errorMsg)

                    private fun done(ok: Boolean, msg: String?) {
                        LogUtil.d(TAG, "上传${img ?: ""} $folder/${file.name}: $ok $msg")
                        callback(ok)
                        // listener is read when the upload finishes, so a listener set or cleared
                        // while the upload is running decides who hears about it.
                        listener?.invoke(ok)
                    }
                })
                .build()
        }
    }
}
