/*
 * The fields of a platform's share param, kept in a Bundle under the JSON keys they come from, and
 * the builder the platform params share: each adds the setters its platform takes.
 */
package com.xd.sharing.mix.base

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * The platform is fixed by each subclass's constructor; every field a share carries lives only in
 * values.
 */
abstract class BaseShareParam(
    override val platform: SharePlatformType,
    internal val values: Bundle
) : ISharePlatformParam {

    override fun describeContents(): Int = 0

    /**
     * Only the Bundle is written. The subclass's CREATOR rebuilds the platform through its
     * constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBundle(values)
    }

    @Suppress("UNCHECKED_CAST")
    abstract class Builder<B : Builder<B>>(private val create: (Bundle) -> ISharePlatformParam) {
        private val values = Bundle()

        /**
         * Values of any other type are dropped without notice. null is stored as a null String,
         * and a list is stored as the toString of each item, so listOf("a", "b") becomes ["a",
         * "b"].
         */
        protected fun put(key: String, value: Any?): B {
            when (value) {
                is String, null -> values.putString(key, value as String?)
                is Int -> values.putInt(key, value)
                is ByteArray -> values.putByteArray(key, value)
                is List<*> -> values.putStringArrayList(key, ArrayList(value.map { it.toString() }))
            }
            // This unchecked cast holds only while each subclass passes itself as B.
            return this as B
        }

        fun setContentText(contentText: String?): B = put("contentText", contentText)
        fun setImageUrl(imageUrl: String?): B = put("imageUrl", imageUrl)
        fun setImageData(imageData: ByteArray?): B = put("imageData", imageData)
        /**
         * The builder's own Bundle is handed over, not a copy, so setters called on the same
         * builder after build also change the built param.
         */
        fun build(): ISharePlatformParam = create(values)
    }

    companion object {
        inline fun <reified T : BaseShareParam> creator(crossinline create: (Bundle) -> T) =
            object : Parcelable.Creator<T> {
                override fun createFromParcel(source: Parcel): T =
                    create(source.readBundle(BaseShareParam::class.java.classLoader) ?: Bundle())

                override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
            }
    }
}
