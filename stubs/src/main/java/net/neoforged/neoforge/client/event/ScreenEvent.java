// Stand-in for NeoForge's ScreenEvent: mouse presses and scrolls posted before the screen handles them.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * These events hold no screen, and scrolls give only a vertical delta, unlike NeoForge's events,
 * which hold the screen (getScreen) and also give a horizontal scroll delta.
 */
public abstract class ScreenEvent extends Event {
    public abstract static class MouseInput extends ScreenEvent {
        private final double mouseX, mouseY;

        protected MouseInput(double mouseX, double mouseY) {
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public double getMouseX() { return mouseX; }
        public double getMouseY() { return mouseY; }
    }

    public abstract static class MouseButtonPressed extends MouseInput {
        private final int button;

        protected MouseButtonPressed(double mouseX, double mouseY, int button) {
            super(mouseX, mouseY);
            this.button = button;
        }

        public int getButton() { return button; }

        public static class Pre extends MouseButtonPressed implements ICancellableEvent {
            public Pre(double mouseX, double mouseY, int button) {
                super(mouseX, mouseY, button);
            }
        }
    }

    public abstract static class MouseScrolled extends MouseInput {
        private final double scrollDeltaY;

        protected MouseScrolled(double mouseX, double mouseY, double scrollDeltaY) {
            super(mouseX, mouseY);
            this.scrollDeltaY = scrollDeltaY;
        }

        public double getScrollDeltaY() { return scrollDeltaY; }

        public static class Pre extends MouseScrolled implements ICancellableEvent {
            public Pre(double mouseX, double mouseY, double scrollDeltaY) {
                super(mouseX, mouseY, scrollDeltaY);
            }
        }
    }
}
