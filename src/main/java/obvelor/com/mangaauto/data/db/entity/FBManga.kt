/*
 * Manga record made Parcelable by hand. writeToParcel writes its six strings in declaration order,
 * and CREATOR.createFromParcel reads them back by position into the primary constructor.
 */
package obvelor.com.mangaauto.data.db.entity

import android.os.Parcel
import android.os.Parcelable

data class FBManga(
    var id: String = "",
    var title: String = "",
    val authorName: String = "",
    val authorId: String = "",
    val description: String = "",
    val urlCover: String = ""
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Keep this order equal to the argument order in createFromParcel, because swapping two writes
     * would silently swap the fields they carry.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(title)
        out.writeString(authorName)
        out.writeString(authorId)
        out.writeString(description)
        out.writeString(urlCover)
    }

    companion object CREATOR : Parcelable.Creator<FBManga> {
        override fun createFromParcel(parcel: Parcel): FBManga {
            // Each read uses !!, so a parcel that holds a null string here throws instead of
            // falling back to empty.
            return FBManga(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FBManga?> {
            return arrayOfNulls(size)
        }
    }
}
