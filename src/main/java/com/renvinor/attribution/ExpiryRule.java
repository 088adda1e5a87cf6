package com.renvinor.attribution;

/**
 * Licence rule recorded by MapView.checkLicense when the licence has expired.
 */
public class ExpiryRule {
}
