/*
 * Maps gender categories to integer codes; findGender throws NoSuchElementException for unknown
 * codes.
 */
package com.dramevo.usageapi.util.enums

internal enum class Gender(val value: Int) {

    NOT_SET(-1),
    MALE(0),
    FEMALE(1),
    OTHER(2);

    companion object {
        fun findGender(value: Int) = values().first { it.value == value }
    }
}
