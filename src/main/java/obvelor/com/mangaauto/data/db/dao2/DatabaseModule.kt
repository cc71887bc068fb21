/*
 * Builds the Room database stored as "manga_auto.db" and the repository objects that wrap it.
 * Every method constructs a new object on each call and caches nothing, so repositories share one
 * database only when they are given the same AppDb.
 */
package obvelor.com.mangaauto.data.db.dao2

import android.app.Application
import androidx.room.Room
import obvelor.com.mangaauto.data.db.AppDb
import obvelor.com.mangaauto.data.manager.AppManager

class DatabaseModule {

    fun provideAppManager(application: Application): AppManager {
        return AppManager(application)
    }

    fun provideAppDatabase(application: Application): AppDb {
        return Room.databaseBuilder(
            application,
            AppDb::class.java,
            "manga_auto.db"
        )
            .build()
    }

    fun provideMangaRepository(db: AppDb): MangaDao {
        return MangaRepositoryImpl(db)
    }

    fun provideChapterRepository(db: AppDb): ChapterDao {
        return ChapterRepositoryImpl(db)
    }

    fun provideImageRepository(db: AppDb): ImageDao {
        return ImageRepositoryImpl(db)
    }
}
