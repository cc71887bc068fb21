/*
 * Chapter entity that can be built three ways: in code through the field constructors, from a
 * database Cursor by column name, or from a Parcel. writeToParcel and the Parcel constructor form
 * a pair that must handle the same fields in the same order. ListImage travels as a nested list of
 * HTImage, and the booleans travel as single bytes. equals and hashCode cover every field,
 * including the image list and isReading, so two chapters with the same Id still differ if any
 * other field differs. The companion is also the CREATOR and holds the table name and read-status
 * constants.
 */
package obvelor.com.mangaauto.data.db.entity

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable

class HTChap : Parcelable {
    var Title: String = ""
    var Url: String = ""
    var Time: String = ""
    var ListImage: MutableList<HTImage> = ArrayList()
    var Id: Long = 0
    var IdManga: Long = 0
    var ImageUrl: String? = null
    var isReading: Boolean = false
    var Group: Int = 0
    var IndexOfGroup: Int = 0
    var isRead: Boolean = false
    var isDownloaded: Boolean = false

    constructor()

    /**
     * Reads in exactly the order writeToParcel writes: Id, Title, Url, ImageUrl, IdManga, Time,
     * Group, IndexOfGroup, ListImage, isRead, isDownloaded. A null Title, Url or Time becomes
     * empty, while ImageUrl may stay null.
     */
    constructor(parcel: Parcel) : this() {
        Id = parcel.readLong()
        Title = parcel.readString() ?: ""
        Url = parcel.readString() ?: ""
        ImageUrl = parcel.readString()
        IdManga = parcel.readLong()
        Time = parcel.readString() ?: ""
        Group = parcel.readInt()
        IndexOfGroup = parcel.readInt()
        ListImage = mutableListOf<HTImage>().apply {
            // The class loader lets readList rebuild the HTImage elements into this fresh list.
            parcel.readList(this, HTImage::class.java.classLoader)
        }
        // Any nonzero byte counts as true, which matches the 1 or 0 that writeToParcel writes.
        isRead = parcel.readByte() != 0.toByte()
        isDownloaded = parcel.readByte() != 0.toByte()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HTChap

        if (Id != other.Id) return false
        if (Title != other.Title) return false
        if (Url != other.Url) return false
        if (ImageUrl != other.ImageUrl) return false
        if (IdManga != other.IdManga) return false
        if (Time != other.Time) return false
        if (ListImage != other.ListImage) return false
        if (isReading != other.isReading) return false
        if (Group != other.Group) return false
        if (IndexOfGroup != other.IndexOfGroup) return false
        if (isRead != other.isRead) return false
        if (isDownloaded != other.isDownloaded) return false

        return true
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier hash. The Int fields Group and IndexOfGroup are added as they
        // are, and a null ImageUrl contributes 0.
        var result = Id.hashCode()
        result = 31 * result + Title.hashCode()
        result = 31 * result + Url.hashCode()
        result = 31 * result + (ImageUrl?.hashCode() ?: 0)
        result = 31 * result + IdManga.hashCode()
        result = 31 * result + Time.hashCode()
        result = 31 * result + ListImage.hashCode()
        result = 31 * result + isReading.hashCode()
        result = 31 * result + Group
        result = 31 * result + IndexOfGroup
        result = 31 * result + isRead.hashCode()
        result = 31 * result + isDownloaded.hashCode()
        return result
    }

    constructor(title: String, url: String, time: String, group: Int) {
        this.Title = title
        this.Url = url
        this.Time = time
        this.Group = group
        this.ListImage = ArrayList()
    }

    constructor(id: Long, title: String, url: String, time: String, idManga: Long) {
        this.Id = id
        this.Title = title
        this.Url = url
        this.IdManga = idManga
        this.Time = time
        this.ListImage = ArrayList()
    }

    constructor(title: String, url: String, time: String, group: Int, indexOfGroup: Int) {
        this.Title = title
        this.Url = url
        this.Time = time
        this.Group = group
        this.IndexOfGroup = indexOfGroup
        this.ListImage = ArrayList()
    }

    /**
     * Columns are looked up by name, so renaming a column breaks this mapping. Id and ListImage
     * keep their defaults here.
     */
    constructor(cursor: Cursor) {
        Title = cursor.getString(cursor.getColumnIndex("Title"))
        Url = cursor.getString(cursor.getColumnIndex("Url"))
        ImageUrl = cursor.getString(cursor.getColumnIndex("ImageUrl"))
        IdManga = cursor.getLong(cursor.getColumnIndex("IdManga"))
        Time = cursor.getString(cursor.getColumnIndex("Time"))
        Group = cursor.getInt(cursor.getColumnIndex("Group"))
        IndexOfGroup = cursor.getInt(cursor.getColumnIndex("IndexOfGroup"))

        // Only a stored 1 gives true. A stored 0, or any other value such as 2, reads as false.
        isRead = cursor.getInt(cursor.getColumnIndex("isRead")) == 1
        isDownloaded = cursor.getInt(cursor.getColumnIndex("isDownloaded")) == 1
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(Id)
        parcel.writeString(Title)
        parcel.writeString(Url)
        parcel.writeString(ImageUrl)
        parcel.writeLong(IdManga)
        parcel.writeString(Time)
        parcel.writeInt(Group)
        parcel.writeInt(IndexOfGroup)
        // writeList writes each HTImage in turn, so every element must be a type that
        // Parcel.writeList can write.
        parcel.writeList(ListImage)
        parcel.writeByte((if (isRead) 1 else 0).toByte())
        parcel.writeByte((if (isDownloaded) 1 else 0).toByte())
    }

    companion object CREATOR : Parcelable.Creator<HTChap> {
        const val TABLE_NAME = "htchap_table"
        const val STATUS_NOT_READ = 0
        const val STATUS_READ = 1
        override fun createFromParcel(parcel: Parcel): HTChap {
            return HTChap(parcel)
        }

        override fun newArray(size: Int): Array<HTChap?> {
            return arrayOfNulls(size)
        }
    }

}
