/**
 * An abstract sample class with no members, the parameter type of Order.pay.
 */
public abstract class Payment {
}
