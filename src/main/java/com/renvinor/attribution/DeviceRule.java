package com.renvinor.attribution;

/**
 * Licence rule recorded by MapView.checkLicense when the licence is bound to a device platform.
 */
public class DeviceRule {
}
