/*
 * Lets objects report their Availability, as findWorstAvailability reads it.
 */
package com.renvorio.pacs.data.shared.instanceinfo;

public interface IAvailabilityProvider {
    Availability getAvailability();
}
