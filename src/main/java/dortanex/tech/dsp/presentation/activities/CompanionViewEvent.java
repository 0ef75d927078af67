/*
 * Mutable id and tracking URL; both are null until set.
 */
package dortanex.tech.dsp.presentation.activities;

public class CompanionViewEvent {
    public String id;
    public String trackingUrl;
}
