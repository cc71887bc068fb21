/*
 * Chapter record that Android can pass in a Parcel. writeToParcel writes id, idManga and title in
 * that order, and the Parcel constructor, reached through CREATOR, reads them back in the same
 * order.
 */
package obvelor.com.mangaauto.data.db.entity

import android.os.Parcel
import android.os.Parcelable

class FBChapter(
    var id: String = "",
    var idManga: String = "",
    var title: String = ""
) : Parcelable {
    /**
     * A null string read from the parcel becomes empty, so every field stays non-null after
     * unparcelling.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString() ?: ""
        idManga = parcel.readString() ?: ""
        title = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(idManga)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FBChapter> {
        override fun createFromParcel(parcel: Parcel): FBChapter {
            return FBChapter(parcel)
        }

        override fun newArray(size: Int): Array<FBChapter?> {
            return arrayOfNulls(size)
        }
    }
}
