package com.fennobex.xmlInjector

/**
 * Marks a field that XMLInject binds to the view whose id resource has the field's name.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class XMLOutlet
