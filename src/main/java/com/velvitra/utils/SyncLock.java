package com.velvitra.utils;

/**
 * A monitor object to synchronize on.
 */
public class SyncLock {
}
