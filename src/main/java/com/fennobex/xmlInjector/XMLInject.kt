/*
 * Binds annotated fields to views at runtime by reflection, matching each field's name against the
 * id resource names. injectIntoActivity passes the activity's decor view to injectIntoView, which
 * walks the target's class chain.
 */
package com.fennobex.xmlInjector

import android.app.Activity
import android.content.Context
import android.view.View

object XMLInject {

    /**
     * Sets every @XMLOutlet field of target, private and inherited ones included, to the view in
     * view's tree whose id resource is named like the field. A field with no such id or view is
     * left as it is.
     */
    fun injectIntoView(target: Any, view: View, context: Context) {
        // Starting at the runtime class covers subclass fields, and the loop climbs superclasses
        // up to Object.
        var type: Class<*>? = target.javaClass
        while (type != null) {
            for (field in type.declaredFields) {
                if (!field.isAnnotationPresent(XMLOutlet::class.java)) continue
                // getIdentifier returns 0 for an unknown name, and findViewById is then skipped.
                val id = context.resources.getIdentifier(field.name, "id", context.packageName)
                val outlet = if (id != 0) view.findViewById<View>(id) else null
                if (outlet != null) {
                    // Needed for private fields. The field's type must accept the found view, or
                    // Field.set throws IllegalArgumentException.
                    field.isAccessible = true
                    field.set(target, outlet)
                }
            }
            type = type.superclass
        }
    }

    /**
     * Binds the activity's outlets to its content view, so it runs after setContentView.
     */
    fun injectIntoActivity(activity: Activity) {
        // The decor view holds the whole window, including the content view.
        injectIntoView(activity, activity.window.decorView, activity)
    }
}
