/*
 * FillClick accepts one second click within DOUBLE_CLICK_MS of start, and only turns ready once a
 * snapshot newer than the one given to start arrives.
 */
package dev.telverio.craftahead.logic;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FillClickTest {
    @Test
    void secondClickIsAcceptedOnceInsideTheWindowAndActedOnAfterASnapshot() {
        var click = new FillClick();
        click.start(1000, 3);
        assertFalse(click.second(999));
        assertTrue(click.second(1000 + FillClick.DOUBLE_CLICK_MS));
        // A second click was already accepted, so another inside the window is refused.
        assertFalse(click.second(1100));
        click.snapshot(3);
        assertFalse(click.ready());
        click.snapshot(4);
        assertTrue(click.ready());
        click.start(2000, 4);
        // One millisecond past the window is too late.
        assertFalse(click.second(2001 + FillClick.DOUBLE_CLICK_MS));
    }
}
