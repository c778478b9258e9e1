/**
 * Holds one cell of a fixed 6 x 7 x 4 table of item values; every cell starts at zero and false,
 * so only the fields set in initTable carry meaning.
 */
public class ItemTable {

	//詳細情報用
	public int price = 0;
	public int ammoCount = 0;
	public int bonusAmount = 0;
	public int damageBonus = 0;
	public int reward = 0;
	public int cooldown = 0;
	public boolean isHeader = false;
	public boolean isTitle = false;
	public boolean isSeparator = false;
	/**
	 * Indexed as grid[m][j][k] with m in 0..5, j in 0..6 and k in 0..3; any index outside these
	 * ranges throws ArrayIndexOutOfBoundsException.
	 */
	public static ItemTable[][][] grid = new ItemTable[6][7][4];

	/**
	 * Fills every cell with a new object first, so no cell is null afterwards, then writes the
	 * same values into all six outer slots. Calling it again replaces every cell and drops any
	 * changes made since.
	 */
	public static void initTable() {
		// すべてのセルを初期化
		for (int m = 0; m < 6; m++) {
			for (int j = 0; j < 7; j++) {
				for (int k = 0; k < 4; k++) {
					grid[m][j][k] = new ItemTable();
				}
			}
		}

		// Column 0 of each row is the only cell with all three flags set; columns 1 to 3 have a
		// price that rises with k, for example 1000, 2000 and 3000 in row 0.
		for (int i = 0; i < 6; i++) {
			grid[i][0][0].isHeader = true;
			grid[i][0][0].isTitle = true;
			grid[i][0][0].isSeparator = true;
			grid[i][0][1].price = 1000;
			grid[i][0][1].isHeader = false;
			grid[i][0][1].isTitle = false;
			grid[i][0][1].isSeparator = false;
			grid[i][0][2].price = 2000;
			grid[i][0][2].isHeader = false;
			grid[i][0][2].isTitle = false;
			grid[i][0][2].isSeparator = false;
			grid[i][0][3].price = 3000;
			grid[i][0][3].isHeader = false;
			grid[i][0][3].isTitle = false;
			grid[i][0][3].isSeparator = false;

			// In this row cooldown grows with k: 20, 40, 80, 150.
			grid[i][1][0].isHeader = true;
			grid[i][1][0].isTitle = true;
			grid[i][1][0].isSeparator = true;
			grid[i][1][0].cooldown = 20;
			grid[i][1][1].price = 2000;
			grid[i][1][1].isHeader = false;
			grid[i][1][1].isTitle = false;
			grid[i][1][1].isSeparator = false;
			grid[i][1][1].cooldown = 40;

			grid[i][1][2].price = 5000;
			grid[i][1][2].isHeader = false;
			grid[i][1][2].isTitle = false;
			grid[i][1][2].isSeparator = false;
			grid[i][1][2].cooldown = 80;

			grid[i][1][3].price = 10000;
			grid[i][1][3].isHeader = false;
			grid[i][1][3].isTitle = false;
			grid[i][1][3].isSeparator = false;
			grid[i][1][3].cooldown = 150;

			// Row 2 pairs ammoCount with bonusAmount; bonusAmount stays 0 in columns 0 and 1.
			grid[i][2][0].isHeader = true;
			grid[i][2][0].isTitle = true;
			grid[i][2][0].isSeparator = true;
			grid[i][2][0].ammoCount = 2;
			grid[i][2][1].price = 1000;
			grid[i][2][1].isHeader = false;
			grid[i][2][1].isTitle = false;
			grid[i][2][1].isSeparator = false;
			grid[i][2][1].ammoCount = 5;

			grid[i][2][2].price = 2000;
			grid[i][2][2].isHeader = false;
			grid[i][2][2].isTitle = false;
			grid[i][2][2].isSeparator = false;
			grid[i][2][2].ammoCount = 8;
			grid[i][2][2].bonusAmount = 1;

			grid[i][2][3].price = 3000;
			grid[i][2][3].isHeader = false;
			grid[i][2][3].isTitle = false;
			grid[i][2][3].isSeparator = false;
			grid[i][2][3].ammoCount = 12;
			grid[i][2][3].bonusAmount = 2;


			grid[i][3][0].isHeader = true;
			grid[i][3][0].isTitle = true;
			grid[i][3][0].isSeparator = true;
			grid[i][3][0].damageBonus = 5;
			grid[i][3][1].price = 2000;
			grid[i][3][1].isHeader = false;
			grid[i][3][1].isTitle = false;
			grid[i][3][1].isSeparator = false;
			grid[i][3][1].damageBonus = 8;

			grid[i][3][2].price = 3000;
			grid[i][3][2].isHeader = false;
			grid[i][3][2].isTitle = false;
			grid[i][3][2].isSeparator = false;
			grid[i][3][2].damageBonus = 10;

			grid[i][3][3].price = 6000;
			grid[i][3][3].isHeader = false;
			grid[i][3][3].isTitle = false;
			grid[i][3][3].isSeparator = false;
			grid[i][3][3].damageBonus = 12;



			// Row 4 sets only reward on top of the price: 1, 3, 5, 8.
			grid[i][4][0].isHeader = true;
			grid[i][4][0].isTitle = true;
			grid[i][4][0].isSeparator = true;
			grid[i][4][0].reward = 1;
			grid[i][4][1].price = 1000;
			grid[i][4][1].isHeader = false;
			grid[i][4][1].isTitle = false;
			grid[i][4][1].isSeparator = false;
			grid[i][4][1].reward = 3;

			grid[i][4][2].price = 2000;
			grid[i][4][2].isHeader = false;
			grid[i][4][2].isTitle = false;
			grid[i][4][2].isSeparator = false;
			grid[i][4][2].reward = 5;

			grid[i][4][3].price = 5000;
			grid[i][4][3].isHeader = false;
			grid[i][4][3].isTitle = false;
			grid[i][4][3].isSeparator = false;
			grid[i][4][3].reward = 8;

			// Row 5 sets two fields per cell, ammoCount and damageBonus, both rising with k.
			grid[i][5][0].isHeader = true;
			grid[i][5][0].isTitle = true;
			grid[i][5][0].isSeparator = true;
			grid[i][5][0].ammoCount = 2;
			grid[i][5][0].damageBonus = 3;
			grid[i][5][1].price = 2000;
			grid[i][5][1].isHeader = false;
			grid[i][5][1].isTitle = false;
			grid[i][5][1].isSeparator = false;
			grid[i][5][1].ammoCount = 5;
			grid[i][5][1].damageBonus = 12;

			grid[i][5][2].price = 5000;
			grid[i][5][2].isHeader = false;
			grid[i][5][2].isTitle = false;
			grid[i][5][2].isSeparator = false;
			grid[i][5][2].ammoCount = 10;
			grid[i][5][2].damageBonus = 15;

			grid[i][5][3].price = 10000;
			grid[i][5][3].isHeader = false;
			grid[i][5][3].isTitle = false;
			grid[i][5][3].isSeparator = false;
			grid[i][5][3].ammoCount = 15;
			grid[i][5][3].damageBonus = 20;

			// Row 6 has the highest prices, up to 18000 in column 3.
			grid[i][6][0].isHeader = true;
			grid[i][6][0].isTitle = true;
			grid[i][6][0].isSeparator = true;
			grid[i][6][0].ammoCount = 5;
			grid[i][6][0].bonusAmount = 1;
			grid[i][6][1].price = 5000;
			grid[i][6][1].isHeader = false;
			grid[i][6][1].isTitle = false;
			grid[i][6][1].isSeparator = false;
			grid[i][6][1].ammoCount = 10;
			grid[i][6][1].bonusAmount = 2;
			grid[i][6][2].price = 8000;
			grid[i][6][2].isHeader = false;
			grid[i][6][2].isTitle = false;
			grid[i][6][2].isSeparator = false;
			grid[i][6][2].ammoCount = 15;
			grid[i][6][2].bonusAmount = 3;
			grid[i][6][3].price = 18000;
			grid[i][6][3].isHeader = false;
			grid[i][6][3].isTitle = false;
			grid[i][6][3].isSeparator = false;
			grid[i][6][3].ammoCount = 25;
			grid[i][6][3].bonusAmount = 4;
		}

	}
}
