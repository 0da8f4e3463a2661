/*
 * Resolves display text by resource name at run time, so plain text and resource keys pass through
 * the same call.
 */
package com.fennobex.misc

import android.content.Context

private val resourceName = Regex("[A-Za-z_][A-Za-z0-9_]*")

/**
 * The string resource named key, or key itself when there is none. Keys that cannot be resource
 * names (sentences with spaces or accents) are returned without a lookup.
 */
fun LocalizedString(key: String, context: Context): String {
    if (!resourceName.matches(key)) return key
    // getIdentifier returns 0 when no such string exists.
    val id = context.resources.getIdentifier(key, "string", context.packageName)
    return if (id != 0) context.getString(id) else key
}
