/*
 * Builds download locations under the folder that AppManager returns, nested by manga id and then
 * chapter id, so that a chapter's directory and its image files share one path.
 */
package obvelor.com.mangaauto.domain.downloader.service

import android.content.Context
import java.io.File
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.manager.AppManager

class DownloadPathResolver(
    context: Context,
    private val appManager: AppManager
) {
    fun getMangaDir(manga: HTManga) = "${appManager.getDownloadFolderPath()}/${manga.Id}/"
    fun getChapterDir(chapter: HTChap) = "${appManager.getDownloadFolderPath()}/${chapter.IdManga}${File.separator}${chapter.Id}"
    fun getImageFile(image: HTImage): File {
        // The file name is the text after the first slash of Url, so "x/y/p.jpg" gives "y/p.jpg".
        // With no slash, indexOf gives -1 and the whole Url is kept.
        val fileName = image.Url.substring(image.Url.indexOf("/") + 1)
        val path = "${appManager.getDownloadFolderPath()}/${image.IdManga}${File.separator}${image.IdChap}/"
        return File(path, fileName)
    }
}
