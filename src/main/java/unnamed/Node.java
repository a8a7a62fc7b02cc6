/*
 * Singly linked entry holding a label, a LabelItem value and its successor.
 */
package unnamed;

public final class Node {

    public String label;
    public LabelItem value = null;
    public Node next = null;

    public Node(DeckScreen screen) {
    }
}
