package com.renvinor.raster;

/**
 * Package-private and has no members.
 */
class RasterUtils {
}
