/**
 * One row of upgrade stats; levels holds exactly six entries and is empty until initLevels runs.
 */
public class UpgradeLevel {

   public int price = 0;
   public int capacity = 0;
   public int tier = 0;
   public int power = 0;
   public int rank = 0;
   public int bonus = 0;
   public boolean unlocked = false;
   public boolean equipped = false;
   public static UpgradeLevel[] levels = new UpgradeLevel[6];

   // 初始化升级等级数据
   public static void initLevels() {
      for (int i = 0; i < 6; i++) {
         levels[i] = new UpgradeLevel();
      }

      // 等级0（初始等级）
      levels[0].unlocked = true;
      levels[0].equipped = true;
      levels[0].price = 10000;  // 价格
      levels[0].capacity = 140; // 容量
      levels[0].tier = 3;       // 品阶
      levels[0].power = 90;     // 威力
      levels[0].rank = 3;       // 阶级
      levels[0].bonus = 80;     // 发动补正

      levels[1].unlocked = false;
      levels[1].equipped = false;
      levels[1].price = 15000;
      levels[1].capacity = 150;
      levels[1].tier = 3;
      levels[1].power = 100;
      levels[1].rank = 4;
      levels[1].bonus = 90;

      levels[2].unlocked = false;
      levels[2].equipped = false;
      levels[2].price = 20000;
      levels[2].capacity = 155;
      levels[2].tier = 4;
      levels[2].power = 120;
      levels[2].rank = 4;
      levels[2].bonus = 100;

      levels[3].unlocked = false;
      levels[3].equipped = false;
      levels[3].price = 30000;
      levels[3].capacity = 165;
      levels[3].tier = 4;
      levels[3].power = 130;
      levels[3].rank = 5;
      levels[3].bonus = 110;

      levels[4].unlocked = false;
      levels[4].equipped = false;
      levels[4].price = 40000;
      levels[4].capacity = 180;
      levels[4].tier = 5;
      levels[4].power = 140;
      levels[4].rank = 6;
      levels[4].bonus = 120;

      levels[5].unlocked = false;
      levels[5].equipped = false;
      // Price, capacity, power and bonus never decrease from one level to the next.
      levels[5].price = 60000;
      levels[5].capacity = 195;
      levels[5].tier = 6;
      levels[5].power = 150;
      levels[5].rank = 9;
      levels[5].bonus = 150;
   }
}
