/*
 * Maps each ethnicity category to a fixed integer code, with NOT_SET at -1, and finds a category
 * by code or by exact constant name.
 */
package com.dramevo.usageapi.util.enums

internal enum class Ethnicity(val value: Int) {
    NOT_SET(-1),
    AMERICAN_INDIAN_OR_ALASKA_NATIVE(0),
    ASIAN(1),
    BLACK_OR_AFRICAN_AMERICAN(2),
    HISPANIC_LATINO_OR_SPANISH_ORIGIN(3),
    MIDDLE_EASTERN_OR_NORTH_AFRICAN(4),
    NATIVE_HAWAIIAN_OR_OTHER_PACIFIC_ISLANDER(5),
    WHITE(6),
    MULTI_ETHNIC(7),
    PREFER_NOT_TO_DISCLOSE(8),
    OTHER(9);

    companion object {
        /**
         * Both lookups throw NoSuchElementException when no constant matches.
         */
        fun findEthnicity(value: Int) = values().first { it.value == value }
        fun findEthnicity(value: String) = values().first { it.name == value }
    }

}
