package app.util

/**
 * Holds a value of any type together with an optional tag.
 */
class Wrapper{
    val arr: Any
    val tag: String?

    constructor(arr: Any, tag: String?) {
        this.arr = arr
        this.tag = tag
    }

}
