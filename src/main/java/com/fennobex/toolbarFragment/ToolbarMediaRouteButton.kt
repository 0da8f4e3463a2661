/*
 * A MediaRouteButton subclass that adds no behavior of its own.
 */
package com.fennobex.toolbarFragment

import android.app.MediaRouteButton
import android.content.Context

class ToolbarMediaRouteButton(context: Context) : MediaRouteButton(context)
