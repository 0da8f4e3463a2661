/*
 * Names the two image fields, "TypeId" and "Url", as strings.
 */
package com.fennobex.ottvs.models.query

enum class Images(val rawValue: String) {
    TYPE_ID("TypeId"),
    URL("Url");
}
