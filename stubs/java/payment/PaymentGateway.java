// Stand-in for the payment gateway, a billing service that can't be had here: it takes no money, so
// every order comes back unpaid.
package payment;

public final class PaymentGateway {

    /** How an order ended: paid, with the gateway's transaction id and the payer's bank, or not. */
    public static final class Receipt {
        public final boolean paid;
        public final String transactionId;
        public final String bankName;

        public Receipt(boolean paid, String transactionId, String bankName) {
            this.paid = paid;
            this.transactionId = transactionId;
            this.bankName = bankName;
        }
    }

    /** Whoever takes the money for an order. */
    public interface Processor {
        Receipt charge(String orderNo, double amount);
    }

    /** Nobody takes the money here. */
    public static Processor processor = new Processor() {
        public Receipt charge(String orderNo, double amount) {
            return new Receipt(false, null, null);
        }
    };

    private PaymentGateway() {
    }

    /** Asks the payer for amount (rupees) on order orderNo. */
    public static Receipt pay(String orderNo, String name, String email, String mobile, double amount) {
        return processor.charge(orderNo, amount);
    }
}
