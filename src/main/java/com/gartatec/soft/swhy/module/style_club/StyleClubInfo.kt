/*
 * Holds one style club entry as string fields plus an integer level, and makes it Parcelable so
 * the whole entry can be passed as an Intent extra. Every field has a default, so an instance can
 * be built without arguments. writeToParcel and createFromParcel must list the fifteen values in
 * the same order.
 */
package com.gartatec.soft.swhy.module.style_club

import android.os.Parcel
import android.os.Parcelable

class StyleClubInfo(
        var id: String = "",
        var title: String = "",
        var describes: String = "",
        var content: String = "",
        var contents: String = "",
        var area: String = "",
        var categoryId: String = "",
        var contacts: String = "",
        var contactsEmail: String = "",
        var contactsName: String = "",
        var contactsPhone: String = "",
        var cover: String = "",
        var detailCover: String = "",
        var level: Int = 0,
        var subTitle: String = ""

): Parcelable {

    /**
     * Writes the fields in constructor order, with level as the only int. createFromParcel reads
     * them back by position, so adding, removing or reordering a field here needs the same change
     * there, or later values land in the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(describes)
        parcel.writeString(content)
        parcel.writeString(contents)
        parcel.writeString(area)
        parcel.writeString(categoryId)
        parcel.writeString(contacts)
        parcel.writeString(contactsEmail)
        parcel.writeString(contactsName)
        parcel.writeString(contactsPhone)
        parcel.writeString(cover)
        parcel.writeString(detailCover)
        parcel.writeInt(level)
        parcel.writeString(subTitle)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StyleClubInfo> {
        /**
         * Reads the values by position into the constructor arguments. The fourteenth read is
         * readInt for level, which matches the writeInt in writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): StyleClubInfo {
            return StyleClubInfo(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString())
        }

        /**
         * Creates an array of the requested size filled with nulls, so size 3 gives three empty
         * slots.
         */
        override fun newArray(size: Int): Array<StyleClubInfo?> {
            return arrayOfNulls(size)
        }
    }

}
