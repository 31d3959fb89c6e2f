package id.delta.linestickerstowhatsapp.utils

import java.io.File

object FileUtils {

    /**
     * True when the folder exists or was made; false when a file of that name is in the way.
     */
    fun createOrExistsDir(path: String): Boolean {
        val dir = File(path)
        return if (dir.exists()) dir.isDirectory else dir.mkdirs()
    }

    fun isFileExists(file: File): Boolean {
        return file.exists()
    }

    /**
     * The entries of a folder sorted by name; empty when the folder is missing.
     */
    fun listFilesInDir(dir: File): List<File> {
        return dir.listFiles()?.sortedBy { it.name } ?: emptyList()
    }

    fun getFileName(file: File): String {
        return file.name
    }

    fun getFileName(path: String?): String {
        return path?.substringAfterLast('/') ?: ""
    }

    /**
     * Empties dest, then copies the content of src into it. False when src is not a folder.
     */
    fun copyDir(src: String, dest: String): Boolean {
        val srcDir = File(src)
        if (!srcDir.isDirectory) return false
        delete(dest)
        return srcDir.copyRecursively(File(dest), true)
    }

    /**
     * Deletes a file or a folder with all it holds.
     */
    fun delete(path: String): Boolean {
        return File(path).deleteRecursively()
    }
}
