/**
 * Holds upgrade entries, each with a price, stat values and owned/equipped/unlocked flags, in a
 * static 6×7×4 grid that initTable fills. The first index has six slices that all get identical
 * data. The second index picks one of seven rows, each setting its own stats. The third index
 * picks one of four tiers: tier 0 starts free and owned, and tiers 1 to 3 carry rising prices.
 * Cells are null until initTable runs, and running it again replaces every cell and its flags.
 */
public class ItemTable {

	//詳細情報用
	public int price = 0;
	/**
	 * A stat stays 0 unless a row sets it, so each cell carries only its row's stats; row 0 sets
	 * none, and row 4 sets only reward.
	 */
	public int topSpeed = 0;
	public int acceleration = 0;
	public int handling = 0;
	public int reward = 0;
	public int nitroCapacity = 0;
	/**
	 * These flags start false, and initTable turns them on only for tier 0 of each row.
	 */
	public boolean owned = false;
	public boolean equipped = false;
	public boolean unlocked = false;
	/**
	 * Indexed as grid[m][row][tier]; a new array holds only nulls until initTable allocates the
	 * cells.
	 */
	public static ItemTable[][][] grid = new ItemTable[6][7][4];

	public static void initTable() {
		// すべてのセルを初期化
		for (int m = 0; m < 6; m++) {
			for (int j = 0; j < 7; j++) {
				for (int k = 0; k < 4; k++) {
					// Allocation must finish before the second loop, which dereferences cells
					// directly and would throw NullPointerException on an empty slot.
					grid[m][j][k] = new ItemTable();
				}
			}
		}

		// Every i gets the same values, so editing a row here changes it in all six slices.
		for (int i = 0; i < 6; i++) {
			// Tier 0 keeps price 0 and starts owned, equipped and unlocked; the false writes on
			// higher tiers only repeat the field defaults.
			grid[i][0][0].owned = true;
			grid[i][0][0].equipped = true;
			grid[i][0][0].unlocked = true;
			// Row 0 sets prices only (1000, 2000, 3000), leaving every stat at 0.
			grid[i][0][1].price = 1000;
			grid[i][0][1].owned = false;
			grid[i][0][1].equipped = false;
			grid[i][0][1].unlocked = false;
			grid[i][0][2].price = 2000;
			grid[i][0][2].owned = false;
			grid[i][0][2].equipped = false;
			grid[i][0][2].unlocked = false;
			grid[i][0][3].price = 3000;
			grid[i][0][3].owned = false;
			grid[i][0][3].equipped = false;
			grid[i][0][3].unlocked = false;

			// In this row nitroCapacity grows with k: 20, 40, 80, 150.
			grid[i][1][0].owned = true;
			grid[i][1][0].equipped = true;
			grid[i][1][0].unlocked = true;
			grid[i][1][0].nitroCapacity = 20;
			grid[i][1][1].price = 2000;
			grid[i][1][1].owned = false;
			grid[i][1][1].equipped = false;
			grid[i][1][1].unlocked = false;
			grid[i][1][1].nitroCapacity = 40;

			grid[i][1][2].price = 5000;
			grid[i][1][2].owned = false;
			grid[i][1][2].equipped = false;
			grid[i][1][2].unlocked = false;
			grid[i][1][2].nitroCapacity = 80;

			grid[i][1][3].price = 10000;
			grid[i][1][3].owned = false;
			grid[i][1][3].equipped = false;
			grid[i][1][3].unlocked = false;
			grid[i][1][3].nitroCapacity = 150;

			// Row 2 pairs topSpeed with acceleration; acceleration stays 0 in columns 0 and 1.
			grid[i][2][0].owned = true;
			grid[i][2][0].equipped = true;
			grid[i][2][0].unlocked = true;
			grid[i][2][0].topSpeed = 2;
			// Prices run 0, 1000, 2000, 3000 while topSpeed runs 2, 5, 8, 12.
			grid[i][2][1].price = 1000;
			grid[i][2][1].owned = false;
			grid[i][2][1].equipped = false;
			grid[i][2][1].unlocked = false;
			grid[i][2][1].topSpeed = 5;

			grid[i][2][2].price = 2000;
			grid[i][2][2].owned = false;
			grid[i][2][2].equipped = false;
			grid[i][2][2].unlocked = false;
			grid[i][2][2].topSpeed = 8;
			grid[i][2][2].acceleration = 1;

			grid[i][2][3].price = 3000;
			grid[i][2][3].owned = false;
			grid[i][2][3].equipped = false;
			grid[i][2][3].unlocked = false;
			grid[i][2][3].topSpeed = 12;
			grid[i][2][3].acceleration = 2;


			// Row 3 carries handling only: 5, 8, 10, 12 for prices 0, 2000, 3000, 6000.
			grid[i][3][0].owned = true;
			grid[i][3][0].equipped = true;
			grid[i][3][0].unlocked = true;
			grid[i][3][0].handling = 5;
			grid[i][3][1].price = 2000;
			grid[i][3][1].owned = false;
			grid[i][3][1].equipped = false;
			grid[i][3][1].unlocked = false;
			grid[i][3][1].handling = 8;

			grid[i][3][2].price = 3000;
			grid[i][3][2].owned = false;
			grid[i][3][2].equipped = false;
			grid[i][3][2].unlocked = false;
			grid[i][3][2].handling = 10;

			grid[i][3][3].price = 6000;
			grid[i][3][3].owned = false;
			grid[i][3][3].equipped = false;
			grid[i][3][3].unlocked = false;
			grid[i][3][3].handling = 12;



			// Row 4 carries reward only: 1, 3, 5, 8 for prices 0, 1000, 2000, 5000.
			grid[i][4][0].owned = true;
			grid[i][4][0].equipped = true;
			grid[i][4][0].unlocked = true;
			grid[i][4][0].reward = 1;
			grid[i][4][1].price = 1000;
			grid[i][4][1].owned = false;
			grid[i][4][1].equipped = false;
			grid[i][4][1].unlocked = false;
			grid[i][4][1].reward = 3;

			grid[i][4][2].price = 2000;
			grid[i][4][2].owned = false;
			grid[i][4][2].equipped = false;
			grid[i][4][2].unlocked = false;
			grid[i][4][2].reward = 5;

			grid[i][4][3].price = 5000;
			grid[i][4][3].owned = false;
			grid[i][4][3].equipped = false;
			grid[i][4][3].unlocked = false;
			grid[i][4][3].reward = 8;

			// Row 5 sets two fields per cell, topSpeed and handling, both rising with k.
			grid[i][5][0].owned = true;
			grid[i][5][0].equipped = true;
			grid[i][5][0].unlocked = true;
			grid[i][5][0].topSpeed = 2;
			grid[i][5][0].handling = 3;
			grid[i][5][1].price = 2000;
			grid[i][5][1].owned = false;
			grid[i][5][1].equipped = false;
			grid[i][5][1].unlocked = false;
			grid[i][5][1].topSpeed = 5;
			grid[i][5][1].handling = 12;

			grid[i][5][2].price = 5000;
			grid[i][5][2].owned = false;
			grid[i][5][2].equipped = false;
			grid[i][5][2].unlocked = false;
			grid[i][5][2].topSpeed = 10;
			grid[i][5][2].handling = 15;

			grid[i][5][3].price = 10000;
			grid[i][5][3].owned = false;
			grid[i][5][3].equipped = false;
			grid[i][5][3].unlocked = false;
			grid[i][5][3].topSpeed = 15;
			grid[i][5][3].handling = 20;

			// Row 6 pairs topSpeed 5, 10, 15, 25 with acceleration 1 to 4, for prices 0, 5000,
			// 8000, 18000, the highest in the table.
			grid[i][6][0].owned = true;
			grid[i][6][0].equipped = true;
			grid[i][6][0].unlocked = true;
			grid[i][6][0].topSpeed = 5;
			grid[i][6][0].acceleration = 1;
			grid[i][6][1].price = 5000;
			grid[i][6][1].owned = false;
			grid[i][6][1].equipped = false;
			grid[i][6][1].unlocked = false;
			grid[i][6][1].topSpeed = 10;
			grid[i][6][1].acceleration = 2;
			grid[i][6][2].price = 8000;
			grid[i][6][2].owned = false;
			grid[i][6][2].equipped = false;
			grid[i][6][2].unlocked = false;
			grid[i][6][2].topSpeed = 15;
			grid[i][6][2].acceleration = 3;
			grid[i][6][3].price = 18000;
			grid[i][6][3].owned = false;
			grid[i][6][3].equipped = false;
			grid[i][6][3].unlocked = false;
			grid[i][6][3].topSpeed = 25;
			grid[i][6][3].acceleration = 4;
		}

	}
}
