/*
 * An append-only growable array of objects, where size counts the used slots. It starts with 16
 * slots and, once full, grows to the old length plus half plus one, copying the old items over.
 * For example, it grows from 16 slots to 25.
 */
package unnamed;

public final class ObjectList {
    int size;
    Object[] items;
    public ObjectList() {
        items = new Object[16];
    }

    public final void add(Object item) {
    	if (size >= items.length) {
    		final Object[] oldItems = this.items;
    		this.items = new Object[oldItems.length + (oldItems.length >> 1) + 1];
    		System.arraycopy(oldItems, 0, this.items, 0, oldItems.length);
    	}
        this.items[size++] = item;
    }
}
