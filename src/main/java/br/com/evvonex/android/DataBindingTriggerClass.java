/*
 * Declares an empty public class that has no fields or methods.
 */
package br.com.evvonex.android;

public class DataBindingTriggerClass {
}
