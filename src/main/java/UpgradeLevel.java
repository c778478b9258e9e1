/**
 * Defines six upgrade levels, each with a price, car stats, a rank, and owned and unlocked flags,
 * kept in the static levels table. initLevels must run before levels is read, since the array
 * slots stay null until then. Only level 0 starts owned and unlocked.
 */
public class UpgradeLevel {

   public int price = 0;
   public int topSpeed = 0;
   public int acceleration = 0;
   public int handling = 0;
   public int rank = 0;
   public int nitroCapacity = 0;
   public boolean owned = false;
   public boolean unlocked = false;
   /**
    * Fixed at six slots, indexed by level number.
    */
   public static UpgradeLevel[] levels = new UpgradeLevel[6];

   // 初始化升级等级数据
   public static void initLevels() {
      // Each call builds new objects, so calling it again discards any owned or unlocked flags set
      // since the last call.
      for (int i = 0; i < 6; i++) {
         levels[i] = new UpgradeLevel();
      }

      // 等级0（初始等级）
      levels[0].owned = true;
      levels[0].unlocked = true;
      levels[0].price = 10000;  // 价格
      levels[0].topSpeed = 140; // 极限速度
      levels[0].acceleration = 3;       // 加速性能
      levels[0].handling = 90;     // 转向性能
      levels[0].rank = 3;       // 阶级
      levels[0].nitroCapacity = 80;     // 氮气容量

      levels[1].owned = false;
      levels[1].unlocked = false;
      levels[1].price = 15000;
      levels[1].topSpeed = 150;
      levels[1].acceleration = 3;
      levels[1].handling = 100;
      levels[1].rank = 4;
      levels[1].nitroCapacity = 90;

      levels[2].owned = false;
      levels[2].unlocked = false;
      levels[2].price = 20000;
      levels[2].topSpeed = 155;
      levels[2].acceleration = 4;
      levels[2].handling = 120;
      levels[2].rank = 4;
      levels[2].nitroCapacity = 100;

      levels[3].owned = false;
      levels[3].unlocked = false;
      levels[3].price = 30000;
      levels[3].topSpeed = 165;
      levels[3].acceleration = 4;
      levels[3].handling = 130;
      levels[3].rank = 5;
      levels[3].nitroCapacity = 110;

      levels[4].owned = false;
      levels[4].unlocked = false;
      levels[4].price = 40000;
      levels[4].topSpeed = 180;
      levels[4].acceleration = 5;
      levels[4].handling = 140;
      levels[4].rank = 6;
      levels[4].nitroCapacity = 120;

      levels[5].owned = false;
      levels[5].unlocked = false;
      // Price, topSpeed, handling and nitroCapacity never decrease from one level to the next.
      levels[5].price = 60000;
      levels[5].topSpeed = 195;
      // Acceleration and rank also never decrease across levels: acceleration rises from 3 to 6
      // and rank from 3 to 9.
      levels[5].acceleration = 6;
      levels[5].handling = 150;
      levels[5].rank = 9;
      levels[5].nitroCapacity = 150;
   }
}
