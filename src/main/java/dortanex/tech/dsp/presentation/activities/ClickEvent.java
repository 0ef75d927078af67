/*
 * Immutable pair of an ad id and its AdResponse for a click.
 */
package dortanex.tech.dsp.presentation.activities;

import dortanex.tech.dsp.unfiled.AdResponse;

public class ClickEvent {
    public final String id;
    public final AdResponse response;

    public ClickEvent(String id, AdResponse response) {
        this.id = id;
        this.response = response;
    }
}
