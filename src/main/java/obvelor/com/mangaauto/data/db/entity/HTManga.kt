/*
 * Holds one manga's listing and detail data, filled from a database row, from a Parcel, or from
 * the short constructor's arguments. When parcelled, the Details map is flattened to a query
 * string with UrlCodec, and both the Parcel and Cursor paths parse that form back into a map.
 * setDetailsInfo adopts a detail map and copies its genre, latest and rate entries into Genres,
 * Info1, Info2 and Rate. The chapter collections and IsAds are neither parcelled nor read from a
 * cursor, so they keep their defaults after either path.
 */
package obvelor.com.mangaauto.data.db.entity

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import obvelor.com.mangaauto.data.db.util.UrlCodec

class HTManga : Parcelable {
    var IsAds: Boolean = false
    var Details: LinkedHashMap<String, String> = LinkedHashMap()
    var Genres: String? = ""
    var Summary: String? = ""
    var Versions: List<List<HTChap>> = ArrayList()
    var Version2: HashMap<Int, List<HTChap>> = HashMap()
    var IsRecent: Boolean = true
    @Expose
    var Id: Long = 0
    var Title: String? = null
    var Url: String? = null
    var ImageUrl: String? = null
    var Time: String? = null
    var Rate: Double = 0.0

    var Info1: String? = null
    var Info2: String? = null
    var Vote: String? = null
    var Info3: String? = null
    var IsFavorite: Boolean = false
    var ChapReading: Long = 0
    var ServerReading: Int = 0

    constructor()

    /**
     * Vote and Info3 stay null here, while info1 and info2 default to an empty string.
     */
    constructor(id: Long, title: String?, url: String?, imageUrl: String?, time: String?, rate: Double = 0.0, info1: String? = "", info2: String? = "") {
        this.Id = id
        this.Title = title
        this.Url = url
        this.ImageUrl = imageUrl
        this.Time = time
        this.Rate = rate
        this.Info1 = info1
        this.Info2 = info2
    }

    /**
     * Id is not read, so it stays 0. The IsFavorite and IsRecent columns count as true only when
     * they hold exactly 1. A null Details column is parsed as an empty string.
     */
    constructor(cursor: Cursor) : super() {
        this.Title = cursor.getString(cursor.getColumnIndex("title"))
        this.Url = cursor.getString(cursor.getColumnIndex("url"))
        this.ImageUrl = cursor.getString(cursor.getColumnIndex("ImageUrl"))
        this.Time = cursor.getString(cursor.getColumnIndex("Time"))
        this.Rate = cursor.getDouble(cursor.getColumnIndex("Rate"))
        this.Vote = cursor.getString(cursor.getColumnIndex("Vote"))
        this.Info1 = cursor.getString(cursor.getColumnIndex("Info1"))
        this.Info2 = cursor.getString(cursor.getColumnIndex("Info2"))
        this.Info3 = cursor.getString(cursor.getColumnIndex("Info3"))
        var dString = cursor.getString(cursor.getColumnIndex("Details"))
        this.Details = UrlCodec().parseQueryString(dString ?: "")
        this.Genres = cursor.getString(cursor.getColumnIndex("Genres"))
        this.Summary = cursor.getString(cursor.getColumnIndex("Summary"))
        this.IsFavorite = cursor.getInt(cursor.getColumnIndex("IsFavorite")) == 1
        this.IsRecent = cursor.getInt(cursor.getColumnIndex("IsRecent")) == 1
        this.ChapReading = cursor.getLong(cursor.getColumnIndex("ChapReading"))
        this.ServerReading = cursor.getInt(cursor.getColumnIndex("ServerReading"))
    }

    /**
     * Parcel values carry no names, so this read order must match writeToParcel field by field.
     * Moving one line on either side shifts every later field.
     */
    constructor(parcel: Parcel) : this() {
        this.Id = parcel.readLong()
        this.Title = parcel.readString()
        this.Url = parcel.readString()
        this.ImageUrl = parcel.readString()
        this.Time = parcel.readString()
        this.Rate = parcel.readDouble()
        this.Vote = parcel.readString()
        this.Info1 = parcel.readString()
        this.Info2 = parcel.readString()
        this.Info3 = parcel.readString()
        this.ChapReading = parcel.readLong()
        this.ServerReading = parcel.readInt()
        // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        this.IsFavorite = parcel.readByte().toInt() != 0
        this.IsRecent = parcel.readByte().toInt() != 0
        this.Genres = parcel.readString()
        this.Summary = parcel.readString()
        val dString = parcel.readString()
        this.Details = UrlCodec().parseQueryString(dString ?: "")
    }

    /**
     * The map is kept by reference, so removing the rate entry below also changes the caller's
     * map. Each lookup uses only the first matching key in the map's insertion order, and matching
     * ignores case.
     */
    fun setDetailsInfo(infoDetailMap: LinkedHashMap<String, String>) {
        this.Details = infoDetailMap

        // For example, with keys "Genre", "Latest chapter" and "Rate" in that order, Genres and
        // Info1 take the genre value and Info2 takes the latest value. The rate entry is then
        // moved into Rate.
        for ((key, value) in this.Details) {
            if (key.contains("genre", true)) {
                this.Genres = value
                this.Info1 = value
                break
            }
        }

        for ((key, value) in this.Details) {
            if (key.contains("latest", true)) {
                this.Info2 = value
                break
            }
        }

        for ((key, value) in this.Details) {
            // Case is ignored, so keys such as "rate" or "Rating" also match.
            if (key.contains("Rate", true)) {
                // The loop breaks right after the removal, so its iterator is never advanced past
                // a changed map, which would otherwise throw ConcurrentModificationException.
                this.Details.remove(key)
                // "4.5" gives 4.5, but a value such as "4.5/5" throws NumberFormatException after
                // the key has already been removed.
                this.Rate = value.toDouble()
                break
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(this.Id)
        parcel.writeString(this.Title)
        parcel.writeString(this.Url)
        parcel.writeString(this.ImageUrl)
        parcel.writeString(this.Time)
        parcel.writeDouble(this.Rate)
        parcel.writeString(this.Vote)
        parcel.writeString(this.Info1)
        parcel.writeString(this.Info2)
        parcel.writeString(this.Info3)
        parcel.writeLong(this.ChapReading)
        parcel.writeInt(this.ServerReading)
        parcel.writeByte((if (this.IsFavorite) 1 else 0).toByte())
        parcel.writeByte((if (this.IsRecent) 1 else 0).toByte())
        parcel.writeString(this.Genres)
        parcel.writeString(this.Summary)
        // Details is written last, in UrlCodec's query string form, and the Parcel constructor
        // reads it last as well.
        parcel.writeString(UrlCodec().toQueryString(this.Details))
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android finds it as the Parcelable creator; it also
     * carries the table name.
     */
    companion object CREATOR : Parcelable.Creator<HTManga> {
        const val TABLE_NAME = "htmanga_table"

        override fun createFromParcel(parcel: Parcel): HTManga {
            return HTManga(parcel)
        }

        override fun newArray(size: Int): Array<HTManga?> {
            return arrayOfNulls(size)
        }
    }
}
