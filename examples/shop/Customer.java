/**
 * A sample class whose one private field refers to an Order.
 */
public class Customer {
    private Order order;
}
