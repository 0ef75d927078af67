/*
 * InterstitialAdActivity posts this with its id when it finishes.
 */
package dortanex.tech.dsp.presentation.activities;

public class CloseEvent {
    public final String id;

    public CloseEvent(String id) { this.id = id; }
}
