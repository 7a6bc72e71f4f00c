/*
 * Copies files into shared storage and turns content or document URIs into local File objects. The
 * write methods insert a MediaStore row carrying a display name, MIME type and relative path, then
 * stream bytes from a local file into the output stream the resolver returns for that row.
 * uriToFile picks a route by SDK level. From Q up, content is copied into the app's external cache
 * directory. Below Q, known path prefixes are mapped onto external storage, document IDs from the
 * external storage, downloads and media providers are decoded, and the DATA column is read through
 * getFileFromUri. The class keeps no fields.
 */
package com.garvorix.max_library.util

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.FileUtils
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.webkit.MimeTypeMap
import androidx.annotation.RequiresApi
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Array
import kotlin.random.Random

class MyFileUtils {

    /**
     * From P upward the path is parsed as a URI, and the file counts as existing when the resolver
     * can open a read descriptor for it. Only FileNotFoundException is turned into false. Below P
     * the string is treated as a plain filesystem path.
     */
    fun isAndroidQFileExists(context: Context, path: String?): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val resolver = context.contentResolver
            var afd: AssetFileDescriptor? = null
            return try {
                afd = resolver.openAssetFileDescriptor(Uri.parse(path), "r")
                afd != null
            } catch (e: FileNotFoundException) {
                false
            } finally {
                // The finally block closes the descriptor on the success path; afd stays null when
                // opening throws.
                afd?.close()
            }
        } else {
            val file = File(path)
            return file.exists()
        }
    }



    /**
     * Android Q+ 将文件保存至公共Download目录(适用于下载apk后，调用系统程序安装)
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun copyToDownloadAndroidQ(context: Context, sourcePath: String?, fileName: String?, saveDirName: String) {
        //输出流
        var os: OutputStream? = null
        //输入流
        var `is`: InputStream? = null
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Downloads.DISPLAY_NAME, fileName)
        contentValues.put(MediaStore.Downloads.MIME_TYPE, "application/vnd.android.package-archive")
        // Slashes are stripped so the name becomes one folder level, e.g. "my/app" gives
        // "Download/myapp/".
        contentValues.put(MediaStore.Downloads.RELATIVE_PATH, "Download/${saveDirName.replace("/", "")}/")
        val contentUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        val resolver = context.contentResolver
        // When the resolver cannot create the row, the method returns without copying anything.
        val uri = resolver.insert(contentUri, contentValues) ?: return
        try {
            // When the source file does not exist, nothing is written to the newly inserted
            // download entry.
            if (resolver.openOutputStream(uri).also { os = it } != null) {
                val file = File(sourcePath)
                if (file.exists()) {
                    `is` = FileInputStream(file)
                    val buffer = ByteArray(1444)
                    var len: Int
                    while (`is`.read(buffer).also { len = it } != -1) {
                        os!!.write(buffer, 0, len)
                    }
                }
            }
        } catch (e: Exception) {
            // Copy errors are only printed; the method returns Unit either way, so a failure shows
            // up only in the log.
            e.printStackTrace()
        } finally {
            `is`?.close()
            // The output stream is flushed and closed only if openOutputStream returned one.
            if (os!=null) {
                os!!.flush()
                os!!.close()
            }

        }
    }


    /**
     * Android Q+ 公有目录保存图片文件
     */
    fun saveImageWithAndroidQ(context: Context, sourceFile:File, saveFileName:String?, saveDirName: String):Boolean {
        // The type and title are fixed to PNG whatever sourceFile holds. saveDirName is appended
        // under Pictures, e.g. "Shots" gives "Pictures/Shots".
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, "This is an image")
        contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, saveFileName)
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png")
        contentValues.put(MediaStore.Images.ImageColumns.TITLE, "Image.png")
        contentValues.put(
            MediaStore.Images.ImageColumns.RELATIVE_PATH,
            Environment.DIRECTORY_PICTURES + "/" + saveDirName
        )
        val external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver = context.contentResolver
        // A null insertUri leaves bos null, so the copy is skipped and the method returns false.
        val insertUri: Uri? = resolver.insert(external, contentValues)

        var bis: BufferedInputStream? = null
        var bos: OutputStream? = null
        // True means the file was copied; false when insertUri or the stream is null, or an
        // IOException is thrown.
        return try {
            // A missing sourceFile makes FileInputStream throw FileNotFoundException, an
            // IOException, so the result is false.
            bis = BufferedInputStream(FileInputStream(sourceFile))
            if (insertUri != null) {
                bos = resolver.openOutputStream(insertUri)
            }
            if (bos != null) {
                val buffer = ByteArray(1024 * 4)
                var len: Int
                while (bis.read(buffer).also { len = it } != -1) {
                    bos.write(buffer, 0, len)
                }
                bos.flush()
            }
            bos != null
        } catch (e: IOException) {
            false
        } finally {
            bis?.close()
            // Both streams are released here on every path, including after an IOException.
            bos?.flush()
            bos?.close()
        }
    }

    /**
     * Android Q+ 将uri转换为file
     * 先生成文件名，然后从数据流转存到App的cache目录
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun uriToFileQ(context: Context, uri: Uri): File? {
        // A file URI returns a File on its path with no copy. A content URI is copied into the
        // cache. Any other scheme yields null.
        var file: File? = null
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            file = File(requireNotNull(uri.path))
        } else if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            //把文件复制到沙盒目录
            val contentResolver: ContentResolver = context.contentResolver
            // The name is the current milliseconds, then a random number from 0 to 9998, then the
            // extension for the resolver's MIME type. For example, 1000 and 42 with image/jpeg
            // give "100042.jpg". An unknown type makes the extension null, which the string
            // concatenation renders as "null".
            val displayName =
                System.currentTimeMillis().toString() + Random.nextInt(0, 9999) + "." + MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(contentResolver.getType(uri))
            val ior = contentResolver.openInputStream(uri)
            if (ior != null) {
                // This needs externalCacheDir to be available; otherwise the !! throws.
                file = File(context.externalCacheDir!!.absolutePath.toString() + "/" + displayName)
                // Both use blocks close their streams even if FileUtils.copy throws.
                ior.use { FileOutputStream(file!!).use { os -> FileUtils.copy(ior, os) } }
            }
        }
        return file
    }


    /**
     * 将uri转换为file
     */
    fun uriToFile(context: Context, uri: Uri): File? {
        // Q and above copy the content locally; older levels try to resolve the real path in
        // place.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            uriToFileQ(context, uri)
        else
            uriToFileN(context, uri)
    }

    /**
     * 从Provider中取得文件
     */
    @SuppressLint("NewApi")
    private fun uriToFileN(context: Context, uri: Uri): File? {
        var file: File? = null
        val authority = uri.authority
        val scheme = uri.scheme
        val path = uri.path
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (path != null) {
                // A path like "/external/Download/a.apk" maps to the external storage root plus
                // "/Download/a.apk". The mapping is returned only when that file exists; otherwise
                // resolution falls through to the checks below.
                val pathArray = arrayOf("/external", "/external_path")
                for (pathItem in pathArray) {
                    if (path.startsWith("$pathItem/")) {
                        val externalPath = File(Environment.getExternalStorageDirectory().absolutePath
                            + path.replace(pathItem, ""))
                        if (externalPath.exists()) {
                            return externalPath
                        }
                    }
                }
            }
        }
        if (scheme == ContentResolver.SCHEME_FILE) {
            return File(uri.path)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            && DocumentsContract.isDocumentUri(context, uri)
        ) {
            if ("com.android.externalstorage.documents" == authority) {
                val docId = DocumentsContract.getDocumentId(uri)
                // A docId like "primary:Download/a.txt" splits into type "primary" and relative
                // path "Download/a.txt"; the docId must contain a colon for split[1] to exist.
                val split = docId.split(":").toTypedArray()
                val type = split[0]
                if (type.equals("primary", ignoreCase = true)) {
                    return File(Environment.getExternalStorageDirectory().toString() + "/" + split[1])
                } else { //非内置存储
                    val mStorageManager =
                        context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
                    // StorageVolume methods are looked up by reflection. Each mounted or read-only
                    // volume is checked, except an emulated primary one, and the first whose UUID
                    // equals the docId prefix supplies the base path.
                    val storageVolumeClazz = Class.forName("android.os.storage.StorageVolume")
                    val getVolumeList = mStorageManager.javaClass.getMethod("getVolumeList")
                    val getUuid = storageVolumeClazz.getMethod("getUuid")
                    val getState = storageVolumeClazz.getMethod("getState")
                    val getPath = storageVolumeClazz.getMethod("getPath")
                    val isPrimary = storageVolumeClazz.getMethod("isPrimary")
                    val isEmulated = storageVolumeClazz.getMethod("isEmulated")
                    val result = getVolumeList.invoke(mStorageManager)
                    val length =Array.getLength(result)
                    for (i in 0 until length) {
                        val storageVolumeElement = Array.get(result, i)
                        val mounted = (Environment.MEDIA_MOUNTED == getState.invoke(storageVolumeElement)
                                || Environment.MEDIA_MOUNTED_READ_ONLY == getState.invoke(storageVolumeElement))
                        if (!mounted) continue
                        //if the media is not mounted,we need not get the volume details
                        val primary = isPrimary.invoke(storageVolumeElement)as Boolean
                        if (primary && isEmulated.invoke(storageVolumeElement) as Boolean ) {
                            continue
                        }

                        val uuid = getUuid.invoke(storageVolumeElement) as String
                        if (uuid == type) {
                            return File((getPath.invoke(storageVolumeElement)).toString() + "/" + split[1])
                        }
                    }
                    // No mounted volume matched the UUID, so the document cannot be mapped to a
                    // path.
                    return null
                }
            } else if ("com.android.providers.downloads.documents" == authority) {
                val docId = DocumentsContract.getDocumentId(uri)
                if (!TextUtils.isEmpty(docId)) {
                    val downloadsUri =
                        Uri.parse("content://downloads/public_downloads")
                    val contentUri = ContentUris.withAppendedId(downloadsUri, docId.toLong())
                    return getFileFromUri(context, contentUri)
                }
            } else if ("com.android.providers.media.documents" == authority) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":").toTypedArray()
                val type = split[0]
                // A docId like "image:55" selects the Images table and queries _ID = 55. Types
                // other than image, video and audio return null.
                val contentUri = when (type) {
                    "image" -> {
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }
                    "video" -> {
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    }
                    "audio" -> {
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    else -> {
                        return null
                    }
                }
                // Images.Media._ID is used as the column name for all three tables because every
                // one of them shares the _id column.
                val selection = MediaStore.Images.Media._ID + "=?"
                val selectionArgs = arrayOf(split[1])
                return getFileFromUri(context, contentUri, selection, selectionArgs)
            } else if (scheme == ContentResolver.SCHEME_CONTENT) {
                // Other content URIs are queried directly for their DATA column.
                return getFileFromUri(context, uri)
            }
        }
        // Any URI that none of the branches above handles reaches this line and returns null.
        return file
    }

    private fun getFileFromUri(
        context: Context, uri: Uri, selection: String? = null, selectionArgs: kotlin.Array<String>? = null
    ): File? {
        // The query asks only for the DATA column. A null cursor, an empty result or a missing
        // column yields null; otherwise the first row's path becomes the File. Because use is
        // inline, the early return inside it still closes the cursor.
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = context.contentResolver.query(uri, proj, selection, selectionArgs, null)
            ?: return null

        return cursor.use {
            if (!cursor.moveToFirst()) {
                return null
            }
            val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            if (columnIndex == -1) null else File(cursor.getString(columnIndex))
        }
    }
}
