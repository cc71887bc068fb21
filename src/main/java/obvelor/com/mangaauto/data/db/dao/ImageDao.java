package obvelor.com.mangaauto.data.db.dao;

import android.database.Cursor;

import io.reactivex.g_2;
import io.reactivex.r;

import java.util.List;

import obvelor.com.mangaauto.data.db.entity.HTImage;

/**
 * Image rows in htimage_table, each tied to a manga and a chapter through IdManga and IdChap.
 */
public abstract interface ImageDao {

    g_2<List<HTImage>> observeByChap(long idChap);

    List<Long> insertImages(List<HTImage> images);

    void updateImages(List<HTImage> images);

    io.reactivex.r<List<HTImage>> singleByChap(long idChap);

    io.reactivex.r<Integer> deleteByChap(long idChap);

    Cursor queryAllCursor();
}
