package com.renvinor.datasource;

/**
 * Listener that can be registered with a data source.
 * 
 */
public interface DataSourceListener {
}
