package com.ralrilin.elrarex.range

/**
 * Provide apis to return a range of numbers (formatted version of [start]-[end]).
 */
class RangeFormatter {

    companion object {

        /**
         * Returns a String representing range between [start] and [end].
         */
        fun format(start: Int, end: Int): String {
            // Bounds are neither ordered nor checked: format(5, 2) gives "5-2", and format(-3, 7)
            // gives "-3-7".
            return "$start-$end"
        }

        /**
         * Returns a string representing range from [start] to the maximum value of an integer ([Int.MAX_VALUE])
         */
        fun openEnded(start: Int): String {
            // For start 10 this gives "10-2147483647".
            return format(start, Int.MAX_VALUE)
        }

        /**
         * Returns a string representing range from zero to [end]
         */
        fun upTo(end: Int): String {
            return format(0, end)
        }
    }
}
