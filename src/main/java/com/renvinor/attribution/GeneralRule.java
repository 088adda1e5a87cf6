package com.renvinor.attribution;

/**
 * Licence rule recorded by MapView.checkLicense when a verified licence is in force.
 */
public class GeneralRule {
}
