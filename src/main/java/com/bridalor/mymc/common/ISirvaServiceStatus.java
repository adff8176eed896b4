/*
 * Callback contract: a per-caller status message plus batch start and completion signals.
 */
package com.bridalor.mymc.common;

public interface ISirvaServiceStatus {
    void UpdateServiceCachingStatus(String caller, String message);

    void StartedServiceCachingBatch();

    void CompletedServiceCachingBatch();

}
