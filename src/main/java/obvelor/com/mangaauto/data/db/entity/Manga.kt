/*
 * Holds a manga record that Gson fills from JSON, where several keys differ from the property
 * names as the SerializedName annotations map them. Every property starts as an empty string or 0.
 * The Parcel constructor turns a null string back into an empty one, so after a Parcel round trip
 * no String property is null. Parcelling writes Id first, then the strings in declaration order.
 */
package obvelor.com.mangaauto.data.db.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Manga : Parcelable {

    @Expose
    @SerializedName("id")
    var idServer = ""

    @Expose
    var language = ""

    @Expose
    @SerializedName("name")
    var title = ""

    @Expose
    var link1 = ""

    @Expose
    @SerializedName("link du phong 1")
    var link2 = ""

    @Expose
    @SerializedName("link du phong 2")
    var link3 = ""

    @Expose
    @SerializedName("img path")
    var cover = ""

    @Expose
    var top = ""

    @Expose
    var author = ""

    @Expose
    var type = ""

    @Expose
    @SerializedName("notice")
    var description = ""

    @Expose
    var Id: Long = 0

    constructor()

    /**
     * The read order must match writeToParcel, since a Parcel carries no field names; any
     * reordering on one side corrupts every later field.
     */
    constructor(parcel: Parcel) {
        Id = parcel.readLong()
        idServer = parcel.readString() ?: ""
        language = parcel.readString() ?: ""
        title = parcel.readString() ?: ""
        link1 = parcel.readString() ?: ""
        link2 = parcel.readString() ?: ""
        link3 = parcel.readString() ?: ""
        cover = parcel.readString() ?: ""
        top = parcel.readString() ?: ""
        author = parcel.readString() ?: ""
        type = parcel.readString() ?: ""
        description = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(Id)
        parcel.writeString(idServer)
        parcel.writeString(language)
        parcel.writeString(title)
        parcel.writeString(link1)
        parcel.writeString(link2)
        parcel.writeString(link3)
        parcel.writeString(cover)
        parcel.writeString(top)
        parcel.writeString(author)
        parcel.writeString(type)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Manga> {
        const val MANGA_TABLE = "manga_table"

        override fun createFromParcel(parcel: Parcel): Manga {
            return Manga(parcel)
        }

        override fun newArray(size: Int): Array<Manga?> {
            return arrayOfNulls(size)
        }
    }
}
