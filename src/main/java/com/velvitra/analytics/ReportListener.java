package com.velvitra.analytics;

/**
 * Hears each new report record, to add the app's own params to it.
 */
public interface ReportListener {

    ReportKit.ReportRecord onRecordCreated(ReportKit.ReportRecord record, String tag);
}
