/**
 * Holds a price, level cap, three bonus values and an owned flag for each of the three shop
 * entries in items, plus a three-row table of name and line strings.
 */
public class ShopItem {
    public int price = 0;
    public int maxLevel = 0;
    public int accelBonus = 0;
    public int speedBonus = 0;
    public int turnBonus = 0;
    public boolean owned = false;
    public static ShopItem[] items = new ShopItem[3];
    public static final String[][] tipTable = {{"思琪", "我可以帮你延长氮气的加速！"},
            {"菱纱", "我会帮你成为伟大的赛车手，你的钱会用不完的"},
            {"风尘:", "跟我来，新手！我会提升你的驾驶技术！"
            }};

    /**
     * Must run before SaveStore touches items[i].owned. Only entry 0 starts owned, and fields left
     * unset stay 0.
     */
    public static void initItems() {
        for (int i = 0; i < 3; i++) {
            items[i] = new ShopItem();
        }
        items[0].owned = true;
        items[0].speedBonus = 30;
        items[1].owned = false;
        items[2].price = 8000;
        items[2].accelBonus = 2;
        items[2].maxLevel = 10;
        items[2].turnBonus = 30;
        items[2].owned = false;
    }
}
