/*
 * Holds nothing; the class declares no members.
 */
package com.renvinor.element;

class ElementHelper {
}
