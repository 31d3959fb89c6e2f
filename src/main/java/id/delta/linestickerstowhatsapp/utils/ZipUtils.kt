package id.delta.linestickerstowhatsapp.utils

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ZipUtils {

    /**
     * Zips the files of srcDir into destDir/fileName, making destDir when needed. With
     * withRootFolder the entries sit under the folder's own name; without it they sit at the
     * zip's root, as the import of a shared pack expects.
     */
    @JvmStatic
    fun zip(srcDir: String, destDir: String, fileName: String, withRootFolder: Boolean): Boolean {
        val src = File(srcDir)
        if (!src.isDirectory || !FileUtils.createOrExistsDir(destDir)) return false
        val prefix = if (withRootFolder) src.name + "/" else ""
        ZipOutputStream(FileOutputStream(File(destDir, fileName))).use { out ->
            for (file in src.walk().filter { it.isFile }) {
                out.putNextEntry(ZipEntry(prefix + file.relativeTo(src).invariantSeparatorsPath))
                file.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
        return true
    }
}
