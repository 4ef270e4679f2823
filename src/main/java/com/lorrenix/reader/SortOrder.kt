/*
 * Names three sort orders: NEWEST, OLDEST and AZ.
 */
package com.lorrenix.reader

enum class SortOrder {
    NEWEST,
    OLDEST,
    AZ
}
