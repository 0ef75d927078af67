/*
 * Mutable id and response; both are null until set.
 */
package dortanex.tech.dsp.presentation.activities;

import dortanex.tech.dsp.unfiled.AdResponse;

public class ViewEvent {
    public String id;
    public AdResponse response;
}
