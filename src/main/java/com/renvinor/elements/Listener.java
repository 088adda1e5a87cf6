/*
 * Empty type used as the listener type of Listenable.
 */
package com.renvinor.elements;

public interface Listener {
}
