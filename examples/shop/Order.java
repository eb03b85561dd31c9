/**
 * A sample class linking one Customer and a fixed three-slot Item array; its methods only add or
 * do nothing.
 */
public class Order {
    private int count = 0;
    private static int created;
    private Customer customer;
    private final Item items[] = new Item[3];

    public Order(Customer customer) {
        this.customer = customer;
    }

    public int add(int x, int y) {
        return x + y;
    }

    public void pay(Payment payment) {
    }
}
