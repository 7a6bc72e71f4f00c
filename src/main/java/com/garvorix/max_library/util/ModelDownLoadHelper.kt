/*
 * Keeps model files current against a server list. handlerModelVersion checks each non-iOS entry's
 * stored path and version in shared preferences, then either reports the cached file through
 * ModelStateListener or starts a download. startDownLoadModel runs on ThreadPoolService and writes
 * "<modelCode>.pb" into the external cache. On success it stores the path and version under
 * modelCode+"_path" and modelCode+"_version", which the next check reads. The optional activity
 * shows and hides a loading indicator around each download.
 */
package com.garvorix.max_library.util

import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.bean.ModelDataBean
import com.garvorix.max_library.interfaces.inside.DownloadListener

import java.io.File

import jmvp.utils.AppSharePreferenceMgr

class ModelDownLoadHelper(
    var stateListener: ModelStateListener? = null,
    var activity: BaseActivity<*>? = null
) {

    val TAG = "ModelDownLoadHelper"

    fun handlerModelVersion(dataList: List<ModelDataBean>) {
        dataList.forEach {
            //ios的模型跳过
            if (it.modelCode.contains("ios")) {
                // This moves on to the next entry, like continue, and does not end the whole loop.
                return@forEach
            }
            // The cases are: no stored path means download; a stored path whose file is gone means
            // download; a present file with a different version is deleted and downloaded again; a
            // matching version is reported as done.
            if ((AppSharePreferenceMgr.get(
                    GarvoRixMax.application,
                    it.modelCode + "_path",
                    ""
                ) as String) == "") {
                startDownLoadModel(it.modelCode, it.url, it.version)
            } else {
                val modelFilePath =
                    AppSharePreferenceMgr.get(
                        GarvoRixMax.application,
                        it.modelCode + "_path",
                        ""
                    ) as String
                if (File(modelFilePath).exists()) {
                    // Any inequality triggers a new download, including a lower version: stored
                    // "2" and listed "1" still download.
                    if (AppSharePreferenceMgr.get(
                            GarvoRixMax.application,
                            it.modelCode + "_version",
                            ""
                        ) != it.version
                    ) {//说明有更新 删除之前的文件
                        if (!modelFilePath.isNullOrEmpty()) {
                            val file = File(modelFilePath)
                            if (file.exists()) file.delete()
                        }
                        startDownLoadModel(it.modelCode, it.url, it.version)
                    } else {
                        stateListener?.modelIsDone(modelFilePath, it.modelCode)
                    }
                } else {
                    startDownLoadModel(it.modelCode, it.url, it.version)
                }
            }
        }
    }

    private fun startDownLoadModel(modelCode: String, url: String, version: String) {
        activity?.showLoading("加载数据...")
        // The activity's cache directory is used when there is one; otherwise the application's,
        // which may be null.
        val parentDir = if (activity == null) {
            GarvoRixMax.application?.externalCacheDir
        } else {
            activity!!.externalCacheDir
        }
        ThreadPoolService.newTask(object : Runnable {
            override fun run() {
                val fileName: String =
                    parentDir?.absolutePath + File.separator + modelCode + ".pb"
                // Both paths are made canonical, so a modelCode such as "../a" that resolves to
                // ".../a.pb" outside the cache directory stops the download before any request.
                if (!isInsideDir(parentDir?.absolutePath.toString(), fileName)) {
                    activity?.stopLoading()
                    LogUtil.e(TAG, "下载出错,无效的模型路径:" + modelCode)
                    return
                }
                DownloadHttpUtils.downloadFile(url,
                    fileName,
                    object : DownloadListener {
                        override fun onStart() {
                            LogUtil.i(TAG, "开始下载")
                        }

                        override fun onFail(errorInfo: String?) {
                            activity?.stopLoading()
                            LogUtil.e(TAG, "下载出错" + errorInfo)
                        }

                        override fun onProgress(progress: Int) {
                            LogUtil.i(TAG, "progress,进度:" + progress + "%")
                            activity?.showLoading("加载数据...")
                        }

                        override fun onFinish(path: String?) {
                            LogUtil.i(TAG, "下载完成taskEnd,realCause=" + path)
                            //通过SharedPreference存储版本号及文件路径
                            AppSharePreferenceMgr.put(
                                GarvoRixMax.application,
                                modelCode + "_path",
                                fileName
                            )
                            AppSharePreferenceMgr.put(
                                GarvoRixMax.application,
                                modelCode + "_version", version
                            )
                            activity?.stopLoading()
                            // Here the listener receives the downloader's path, whereas the cached
                            // branch passes the stored file path.
                            stateListener?.modelIsDone(path, modelCode)
                        }
                    })
            }
        })
    }

    private fun isInsideDir(baseDir: String, filePath: String): Boolean {
        val base = File(baseDir).canonicalFile
        val target = File(filePath).canonicalFile
        // Adding the separator stops a sibling directory such as "cache2" matching base "cache",
        // and requires the target to lie below the base, not be the base itself.
        return target.path.startsWith(base.path + File.separator)
    }

    /**
     * Called for each up-to-date entry and after each finished download, never after a failed
     * download or a rejected path.
     */
    interface ModelStateListener {
        fun modelIsDone(modelFilePath: String?, modelCode: String)
    }
}
