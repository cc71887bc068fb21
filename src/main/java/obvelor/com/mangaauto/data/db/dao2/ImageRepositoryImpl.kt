/*
 * Adapts imageDao calls, keyed by chapter id, to Flowable results. Queries and deletes convert the
 * DAO's own reactive result to a Flowable, while insertImages wraps a blocking insert so that it
 * runs only when subscribed.
 */
package obvelor.com.mangaauto.data.db.dao2

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import obvelor.com.mangaauto.data.db.AppDb
import obvelor.com.mangaauto.data.db.entity.HTImage

class ImageRepositoryImpl(
    val database: AppDb
) : ImageDao {

    override fun deleteImages(chapterId: Long): Flowable<Int> {
        return database.imageDao.deleteByChap(chapterId).toFlowable()
    }

    override fun getImagesOnce(chapterId: Long): Flowable<List<HTImage>> {
        // If the DAO source completes without a list, subscribers get an empty list rather than
        // bare completion.
        return database.imageDao.singleByChap(chapterId).toFlowable().defaultIfEmpty(mutableListOf())
    }

    override fun updateImages(images: List<HTImage>) {
        database.imageDao.updateImages(images)
    }

    override fun getImagesByChapter(chapterId: Long): Flowable<List<HTImage>> {
        return database.imageDao.observeByChap(chapterId)
    }

    override fun insertImages(images: List<HTImage>): Flowable<List<Long>> {
        // Each subscription runs the insert again on the subscribing thread, then emits the
        // returned ids once and completes.
        return Flowable.create<List<Long>>({
            it.onNext(database.imageDao.insertImages(images))
            it.onComplete()
        }, BackpressureStrategy.BUFFER)
    }
}
