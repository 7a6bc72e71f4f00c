/*
 * Reads bundled asset files either into one string or into a copy on external cache storage.
 * getJson reads an asset line by line into a string. copyAsstesToSD copies an asset once into the
 * application's external cache directory and returns its absolute path, handing the byte transfer
 * to copyToSD. copyAsstesToSD needs GarvoRixMax.application to be set before it is called.
 */
package com.garvorix.max_library.util

import android.content.Context
import android.content.res.AssetManager
import android.util.Log

import com.garvorix.max_library.base.GarvoRixMax

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream

class GetJsonDataUtils {
    companion object{
        fun getJson(fileName: String?, context: Context): String? {
            //将json数据变成字符串
            val stringBuilder = StringBuilder()
            try {
                val assetManager: AssetManager = context.assets
                val bf = BufferedReader(
                    InputStreamReader(
                        assetManager.open(
                            fileName!!
                        )
                    )
                )
                var line: String?
                bf.use {
                    // readLine strips line terminators and none are added back, so a two-line
                    // asset "{" and "}" comes back as "{}".
                    while ((bf.readLine().also { line = it }) != null) {
                        stringBuilder.append(line)
                    }
                }
            } catch (e: IOException) {
                // On a missing asset or a read failure the trace is printed and the text read so
                // far is returned, an empty string if open failed, so the result is never null.
                e.printStackTrace()
            }
            return stringBuilder.toString()
        }
        //读取asstes文件的方式要稍微简单点，调用路径为：
        //根目录下文件直接写成"XXX.xml"的形式就可以，
        //如果是二级资源库，类似：values/message.xml
        fun copyAsstesToSD(
            context: Context,
            resFileName: String,
            desFileName: String
        ): String? {
            if (GarvoRixMax.application == null) {
                throw IllegalArgumentException("出错了,初始化Application了吗?就保存文件")
            }
            val path: String =
                GarvoRixMax.application!!.externalCacheDir!!.absolutePath + "/"
            val dirFile = File(path)
            if (!dirFile.exists()) {
                dirFile.mkdirs()
            }
            val myCaptureFile = File(path + desFileName)
            // Only the file name is checked, not its content, so a changed asset copied under the
            // same desFileName is not copied again.
            if (myCaptureFile.exists()) {
                Log.e("资产文件已经存在", resFileName)
                return myCaptureFile.absolutePath
            }
            myCaptureFile.createNewFile()
            // A copy failure is printed, the file removed and null returned, so a later call
            // copies again.
            try {
                context.assets.open(resFileName).use { input ->
                    FileOutputStream(myCaptureFile).use { output -> copyToSD(input, output) }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                myCaptureFile.delete()
                return null
            }
            Log.e("资产文件拷贝完成", resFileName)
            return myCaptureFile.absolutePath
        }

        //数据的真正写入出
        @Throws(IOException::class)
        private fun copyToSD(input: InputStream, output: OutputStream) {
            val b = ByteArray(1024)
            var n = 0
            // read returns the number of bytes filled, at most 1024, or -1 at end; writing only n
            // bytes keeps a short last chunk from adding leftover bytes from the buffer.
            while (-1 != input.read(b).also { n = it }) {
                output.write(b, 0, n)
            }
        }
    }
}
