/*
 * A toolbar title whose kind follows from which of title and image is non-null; both may be set.
 */
package com.fennobex.toolbarFragment

/**
 * A toolbar title is an image (a drawable id) or a text. isImage and isText are readable both as
 * properties and as isImage()/isText() calls.
 */
class ToolbarTitle(val title: String?, val image: Int?) {

    /**
     * Renaming the getter keeps it from clashing on the JVM with the isImage() function, and
     * isText does the same.
     */
    @get:JvmName("isImageProperty")
    val isImage: Boolean
        get() = image != null

    @get:JvmName("isTextProperty")
    val isText: Boolean
        get() = title != null

    fun isImage() = isImage

    fun isText() = isText
}
