/**
 * The activation of the whole game: once the billing service reports the fee paid, the
 * activation record is stored, and the activation prompt no longer shows at a new game.
 */
public class GameAssets {

    public void load() {
        // A failed charge stores nothing, so the prompt shows again.
        if (BillingService.charge()) {
            RecordStorage.saveRecord(new byte[]{1});
        }
    }
}
