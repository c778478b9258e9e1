/**
 * Stand-in for the operator billing service that charges the game's activation, which cannot be
 * had here. It answers unpaid; only a test's own call to setPaid makes it answer paid.
 */
public class BillingService {

    private static boolean paid = false;

    /** Asks for the activation fee; true only when the charge was paid. */
    public static boolean charge() {
        return paid;
    }

    /** For tests only. */
    public static void setPaid(boolean value) {
        paid = value;
    }
}
