/**
 * An empty sample class, the element type of Order's items array.
 */
public class Item {
}
