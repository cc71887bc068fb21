package obvelor.com.mangaauto.data.exception

/**
 * Kiểu ngoại lệ
 *
 * @param msg :String - Thông báo lỗi
 */
class MangaException : Throwable {

    /**
     * Defaults to 1 when built from a message alone.
     */
    private var type = 1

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

    fun getType(): Int {
        return type
    }

    fun setMessage(content: String) {
        text = content
    }

    /**
     * Reports the settable text, not the message originally handed to Throwable.
     */
    override val message: String
        get() = text

}
