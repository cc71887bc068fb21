/*
 * Declares image data access keyed by chapter: a Flowable stream and a one-shot Single of a
 * chapter's images, a Single delete count for a chapter, batch insert and update, and a raw cursor
 * over all rows.
 */
package obvelor.com.mangaauto.data.db.dao;

import android.database.Cursor;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

import obvelor.com.mangaauto.data.db.entity.HTImage;

public abstract interface ImageDao {

    Flowable<List<HTImage>> observeByChap(long idChap);

    List<Long> insertImages(List<HTImage> images);

    void updateImages(List<HTImage> images);

    Single<List<HTImage>> singleByChap(long idChap);

    Single<Integer> deleteByChap(long idChap);

    Cursor queryAllCursor();
}
