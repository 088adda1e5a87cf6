package com.renvinor.attribution;

public class DeviceRule {
}
