package com.renvinor.attribution;

public class GeneralRule {
}
