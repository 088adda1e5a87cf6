/*
 * ElementState subclass with no added fields, which StatefulElement casts its state to.
 */
package com.renvinor.element;

public class SimpleElementState extends ElementState {
}
