/*
 * Two routing backend choices: simple and webservice.
 */
package com.ralvivik.samaMap;

public enum RoutingBackend {
    simple,
    webservice
}
