package com.motorola.camera.fragments;

/**
 * RequeryBehavior defines the interface for report views
 * to requery their data sources for new content.
 */
public interface RequeryBehavior {
    /**
     * Implementations reload their data; ReportFragment queues a new group query.
     */
    public void reQuery();
}
