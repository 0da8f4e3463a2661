/*
 * A toolbar button whose kind follows from which of title and image is set. If both are set, it
 * counts as both kinds.
 */
package com.fennobex.toolbarFragment

/**
 * A toolbar button shows an image (a drawable id) or a text, and runs action when tapped. isImage
 * and isText are readable both as properties and as isImage()/isText() calls.
 */
class ToolbarButton(val title: String?, val image: Int?, val action: (() -> Unit)?) {

    /**
     * Renaming the getter keeps the property's JVM getter, isImage(), from clashing with the
     * isImage() function below. isText does the same.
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
