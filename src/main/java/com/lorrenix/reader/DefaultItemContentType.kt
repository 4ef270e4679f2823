/*
 * Content-type function that returns null for every item it receives.
 */
package com.lorrenix.reader

internal object DefaultItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
