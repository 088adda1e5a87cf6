/*
 * Declares an empty public class whose only member is the implicit default constructor.
 */
package com.ralvivik.base;

public class CoreStub {
}
