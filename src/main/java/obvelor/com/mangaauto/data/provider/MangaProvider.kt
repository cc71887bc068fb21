package obvelor.com.mangaauto.data.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import javax.inject.Inject
import log.Logger
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.AppDb
import obvelor.com.mangaauto.data.db.dao.ChapDao
import obvelor.com.mangaauto.data.db.dao.ImageDao
import obvelor.com.mangaauto.data.db.dao.MangaDao

/**
 * Provider này dùng để truy cập vào các table trong DB, nhưng nó chỉ cho phép đọc.
 */
class MangaProvider : ContentProvider() {

    /**
     * Filled by injection in onCreate unless already set. The DAOs below are read from it.
     */
    @Inject
    lateinit var appDB: AppDb

    lateinit var htMangaDAO: MangaDao

    lateinit var htChapDAO: ChapDao

    lateinit var htImageDAO: ImageDao

    //Khởi tạo các URI
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        // URIs with another authority or path give NO_MATCH. The codes here must match the
        // branches in query.
        addURI("com.example.supermangapro.provider.smangapro", "htmanga_table", 1)
        addURI("com.example.supermangapro.provider.smangapro", "htmanga_table/*", 2)
        addURI("com.example.supermangapro.provider.smangapro", "htchap_table", 3)
        addURI("com.example.supermangapro.provider.smangapro", "htchap_table/*", 4)
        addURI("com.example.supermangapro.provider.smangapro", "htimage_table", 5)
        addURI("com.example.supermangapro.provider.smangapro", "htimage_table/*", 6)
    }

    override fun onCreate(): Boolean {
        context?.let { appContext ->
            appContext.applicationContext?.let {
                if (::appDB.isInitialized.not()) {
                    // Must run before the DAO lookups below, because they read appDB.
                    MainApplication.getInstance().appComponent.injectMangaProvider(this)
                }
                //Lấy các DAO từ DB
                htMangaDAO = appDB.mangaDao
                htChapDAO = appDB.chapDao
                htImageDAO = appDB.imageDao
            }
        }
        return true
    }

    /**
     * Đọc dữ liệu từ table thông qua URI
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
    ): Cursor? {
        // Only codes 1, 3 and 5 return data, each being the whole table. Projection, selection,
        // selectionArgs and sortOrder are ignored.
        val code = uriMatcher.match(uri)

        Logger.verbose("uri code = $code")
        //Thêm các URI đọc ở dây
        return when (code) {
            // NO_MATCH is -1. Unknown URIs throw instead of returning a null cursor.
            UriMatcher.NO_MATCH -> throw IllegalArgumentException("Unknown URI: $uri")
            1 -> {
                htMangaDAO.queryAllCursor()
            }
            3 -> {
                htChapDAO.queryAllCursor()
            }
            5 -> {
                htImageDAO.queryAllCursor()
            }
            else -> {
                throw IllegalArgumentException("Unknown URI: $uri")
            }
        }
    }

    /**
     * Ở đây chưa hỗ trợ để viết và update
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // Every write path throws, which keeps the provider read-only for callers.
        throw UnsupportedOperationException("Only reading operations are allowed")
    }

    /**
     * Ở đây chưa hỗ trợ để viết và update
     */
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?,
    ): Int {
        throw UnsupportedOperationException("Only reading operations are allowed")
    }

    /**
     * Ở đây chưa hỗ trợ để xóa
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException("Only reading operations are allowed")
    }

    /**
     * Ở đây chưa hỗ trợ lấy kiểu dữ liệu của uri
     */
    override fun getType(uri: Uri): String? {
        // Asking for a MIME type throws as well.
        throw UnsupportedOperationException("Only reading operations are allowed")
    }
}
