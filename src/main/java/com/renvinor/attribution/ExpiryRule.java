package com.renvinor.attribution;

public class ExpiryRule {
}
