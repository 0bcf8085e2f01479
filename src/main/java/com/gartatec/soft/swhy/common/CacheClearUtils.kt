/*
 * Sums and clears the files in the internal and external cache folders. A null or missing folder
 * counts as zero and is skipped.
 */
package com.gartatec.soft.swhy.common

import android.content.Context
import java.io.File

/**
 * 缓存大小与清除（内部与外部缓存目录）
 */
object CacheClearUtils {

    fun getTotalCacheSize(context: Context): String {
        return formatSize(folderSize(context.cacheDir) + folderSize(context.externalCacheDir))
    }

    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir)
        deleteDir(context.externalCacheDir)
    }

    private fun folderSize(file: File?): Long {
        if (file == null || !file.exists()) return 0
        if (file.isFile) return file.length()
        return file.listFiles()?.sumOf { folderSize(it) } ?: 0
    }

    private fun deleteDir(dir: File?) {
        // Only the contents are deleted, so the cache folders themselves remain.
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    private fun formatSize(size: Long): String {
        val kb = size / 1024.0
        // Below 1024 KB the size is cut to whole kilobytes, so 1536 bytes shows as 1K. Larger
        // sizes get two decimals in M or G.
        if (kb < 1024) return "${kb.toLong()}K"
        val mb = kb / 1024
        if (mb < 1024) return String.format("%.2fM", mb)
        return String.format("%.2fG", mb / 1024)
    }
}
