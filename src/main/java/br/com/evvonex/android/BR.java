/*
 * Declares one binding identifier constant, _all, whose value is zero.
 */
package br.com.evvonex.android;

public class BR {
    public static final int _all = 0;
}
