/*
 * Maps integer codes from native recognition to constants. Negative codes mark failure states, and
 * the other codes are rotations in degrees.
 */
package io.gallero.textorientation.model

import android.util.SparseArray

enum class TextOrientation(val code: Int) {
    TEXT_ORIENTATION_NOTRECOGNIZED(-2),
    TEXT_ORIENTATION_LOWCONFIDENCE(-1),
    TEXT_ORIENTATION_NORMAL(0),
    TEXT_ORIENTATION_ROTATED90(90),
    TEXT_ORIENTATION_ROTATED180(180),
    TEXT_ORIENTATION_ROTATED270(270);

    companion object {
        /**
         * Built once from every constant and keyed by code. All codes are distinct, so no entry
         * overwrites another.
         */
        private val byCode = SparseArray<TextOrientation>().also { map ->
            values().forEach { map.put(it.code, it) }
        }

        @JvmStatic
        fun getByCode(code: Int): TextOrientation {
            // For example, 180 gives TEXT_ORIENTATION_ROTATED180, while 45 finds no entry and
            // throws.
            return byCode.get(code)
                    ?: throw IllegalStateException("No TextOrientation type for code: $code")
        }
    }

}
