/*
 * Its id is the one the activity read from its "ID" extra.
 */
package dortanex.tech.dsp.presentation.activities;

/** Posted by an ad activity once created; the ad then sends its ready event. */
public class CreatedEvent {
    public final String id;

    public CreatedEvent(String id) { this.id = id; }
}
