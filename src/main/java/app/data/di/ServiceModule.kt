/*
 * Dagger module that provides one MangaWebSource and one DownloadManager within the singleton
 * scope; the download manager is built from that same web source plus the manga, chapter and image
 * DAOs and the AppManager, which the rest of the graph must supply.
 */
package app.data.di

import android.app.Application
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import obvelor.com.mangaauto.data.db.dao2.ChapterDao
import obvelor.com.mangaauto.data.db.dao2.ImageDao
import obvelor.com.mangaauto.data.db.dao2.MangaDao
import obvelor.com.mangaauto.data.manager.AppManager
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager

@Module
class ServiceModule {

    @Provides
    @Singleton
    fun provideMangaWebSource(app: Application, appManager: AppManager): MangaWebSource {
        return MangaWebSource(app, appManager)
    }

    @Provides
    @Singleton
    fun provideDownloadService(
            app: Application, mangaWebSource: MangaWebSource,
            mangaRepository: MangaDao,
            chapterRepository: ChapterDao,
            imageRepository: ImageDao,
            appManager: AppManager): DownloadManager {
        return DownloadManager(app, mangaWebSource, mangaRepository, chapterRepository, imageRepository, appManager)
    }

}
