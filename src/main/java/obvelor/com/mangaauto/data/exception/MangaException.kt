package obvelor.com.mangaauto.data.exception

/**
 * Kiểu ngoại lệ
 *
 * @param msg :String - Thông báo lỗi
 */
class MangaException : Throwable {

    /**
     * Defaults to EXCEPTION_TYPE_ERROR when built from a message alone.
     */
    var type = EXCEPTION_TYPE_ERROR
        private set

    private var text = ""

    constructor(
            type: Int,
            msg: String
    ) : this(msg) {
        this.type = type
        setMessage(msg)
    }

    constructor(msg: String) : super(msg) {
        this.text = msg
    }

    fun setMessage(content: String) {
        text = content
    }

    /**
     * Reports the settable text, not the message originally handed to Throwable.
     */
    override val message: String
        get() = text

    companion object {
        const val EXCEPTION_TYPE_ERROR = 1
        // Read as "no internet" by the list screens.
        const val EXCEPTION_TYPE_NO_NETWORK = 2
    }
}
