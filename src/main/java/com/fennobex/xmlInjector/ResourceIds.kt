/*
 * Looks up resource ids by name through Resources.getIdentifier.
 */
package com.fennobex.xmlInjector

import android.content.Context

/**
 * Resource ids looked up by name in the app's package; 0 when there is no such resource.
 */
fun Context.getLayoutId(name: String): Int =
    resources.getIdentifier(name, "layout", packageName)

/**
 * Without this name, the extension and this function would both compile to a static
 * getLayoutId(Context, String) and clash.
 */
@JvmName("getLayoutIdIn")
fun getLayoutId(context: Context, name: String): Int = context.getLayoutId(name)

fun Context.getColorId(name: String): Int =
    resources.getIdentifier(name, "color", packageName)
