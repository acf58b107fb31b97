package io.selvarex.commons

import android.content.ContentValues
import com.google.gson.annotations.Expose

/**
 * Model holding the persisted [TABLE_NAME] Data.
 *
 */
class EsperSharedData {
    @Expose
    lateinit var dataKey: String

    @Expose
    var dataValue: String? = null

    @Expose
    lateinit var dataGroup: String

    @Expose
    var cacheGroup: String? = null

    companion object {
        /**
         * Table name to be used for querying.
         */
        const val TABLE_NAME = "EsperSharedData"

        /**
         * Column name to be used for querying [TABLE_NAME].
         */
        const val COLUMN_DATA_KEY = "dataKey"
        const val COLUMN_DATA_VALUE = "dataValue"
        const val COLUMN_DATA_GROUP = "dataGroup"
        const val COLUMN_CACHE_GROUP = "cacheGroup"

        /**
         *  Method to parse the [ContentValues] to [EsperSharedData].
         *  @param values the [ContentValues] to be parsed.
         *  @return Parsed [EsperSharedData].
         */
        @JvmStatic
        fun fromContentValues(values: ContentValues?): EsperSharedData {
            return EsperSharedData().apply {
                // A null values yields an instance with dataKey and dataGroup unset, so reading
                // them throws UninitializedPropertyAccessException.
                values?.let {
                    // A missing column leaves its field at its default instead of clearing it.
                    if (values.containsKey(COLUMN_DATA_KEY)) {
                        this.dataKey = values.getAsString(COLUMN_DATA_KEY)
                    }

                    if (values.containsKey(COLUMN_DATA_VALUE)) {
                        this.dataValue = values.getAsString(COLUMN_DATA_VALUE)
                    }

                    if (values.containsKey(COLUMN_DATA_GROUP)) {
                        this.dataGroup = values.getAsString(COLUMN_DATA_GROUP)
                    }

                    if (values.containsKey(COLUMN_CACHE_GROUP)) {
                        this.cacheGroup = values.getAsString(COLUMN_CACHE_GROUP)
                    }
                }
            }
        }
    }
}
