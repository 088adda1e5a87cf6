/*
 * An empty final class with no fields or methods.
 */
package com.renvinor.render;

public final class Reserved {
}
