package unnamed;

/**
 * Screens form a singly linked chain from the root. The tail receives input, and every screen is
 * drawn oldest first, so the tail paints over the rest.
 */
public abstract class Screen {

    public abstract void onPointer(int event, int x, int y);

    // Next screen in the chain
    public Screen next;

    public abstract void render(Painter graphics);

    /**
     * Append a screen to the end of the screen chain.
     *
     * @param newScreen screen to append
     */
    public final void append(Screen newScreen) {
        Screen tail = this;
        while (tail.next != null) {
            tail = tail.next;
        }
        tail.next = newScreen;
    }

    /**
     * Dispatch pointer event to the newest screen (O(n) traversal).
     *
     * @param event  event type
     * @param x      x in touch coordinate system
     * @param y      y in touch coordinate system
     */
    public final void dispatchPointer(int event, int x, int y) {
        // Recursion depth equals the chain length.
        if (this.next != null) {
            this.next.dispatchPointer(event, x, y);
            return;
        }
        // Leaf screen: handle event
        onPointer(event, x, y);
    }

    /**
     * Render every screen in the chain, oldest first.
     */
    public final void renderChain(Painter graphics) {
        Screen current = this;
        while (true) {
            current.render(graphics);
            if (current.next == null) break;
            current = current.next;
        }
    }
}
