/*
 * Holds the monsters of one area, the main level or a bonus room, built from per-stage tables
 * whose rows are the five Monster constructor arguments in order. GameScreen2 keeps two instances
 * and updates and draws only the one that matches player.inPipe. updateItems steps each monster,
 * removes dead ones and counts live enemies for isCleared. The kill methods only mark enemies dead
 * and spawn explosions, so removal waits for the next update. Stage, view and explosions are read
 * through the static ObjectList.screen.
 */
import javax.microedition.lcdui.Graphics;

public class ItemLayer extends ObjectList {
   /**
    * Live enemies counted by the last updateItems; it is 0 before any update, so isCleared is true
    * until then.
    */
   private int remainingCount;

   /**
    * Stages 2 to 5 have their own tables, 6 and 7 are empty, and any other stage, 1 included, uses
    * the default table. Monster.clearImages runs only here, and resetGame calls this before
    * loadBonusItems.
    */
   public void loadLevelItems() {
      Monster.clearImages();
      this.clear();
      int[][] table = null;
      switch (screen.stage) {
         case 2:
            table = new int[][]{{112, 3, 160, 224, 1}, {160, 2, 304, 336, 1}, {176, 3, 400, 448, 1}, {176, 3, 576, 640, 1}, {80, 2, 592, 624, 1}, {160, 3, 784, 832, 1}, {96, 3, 832, 880, 1}, {48, 2, 928, 976, 1}, {160, 3, 992, 1056, 1}, {160, 3, 1152, 1200, 1}, {176, 3, 1488, 1504, 1}, {64, 2, 1584, 1616, 1}, {192, 3, 1728, 1760, 1}, {128, 3, 2016, 2064, 1}, {176, 6, 480, 544, 2}, {704, 6, 96, 160, 3}, {1088, 6, 64, 128, 3}, {1232, 6, 64, 128, 3}, {80, 6, 1520, 1552, 2}, {80, 6, 1664, 1696, 2}, {1888, 6, 64, 112, 3}, {1936, 6, 48, 112, 3}, {1424, 6, 160, 192, 3}, {176, 8, 160, 0, 3}, {176, 8, 176, 0, 3}, {176, 8, 192, 0, 3}, {176, 8, 208, 0, 3}, {176, 8, 672, 0, 3}, {176, 8, 688, 0, 3}, {176, 8, 704, 0, 3}, {176, 8, 720, 0, 3}, {176, 8, 736, 0, 3}, {176, 8, 752, 0, 3}, {176, 8, 768, 0, 3}, {176, 8, 1264, 0, 3}, {176, 8, 1280, 0, 3}, {176, 8, 1296, 0, 3}, {176, 8, 1312, 0, 3}, {176, 8, 1328, 0, 3}, {176, 8, 1344, 0, 3}, {176, 8, 1360, 0, 3}, {176, 8, 1840, 0, 3}, {176, 8, 1856, 0, 3}, {176, 8, 1936, 0, 3}, {176, 8, 1952, 0, 3}, {160, 7, 1264, 1888, 2}, {144, 7, 1376, 1952, 1}, {176, 7, 1776, 1888, 2}, {144, 7, 1872, 1952, 1}, {192, 9, 1459, 0, 3}, {192, 9, 1747, 0, 3}};
            break;
         case 3:
            table = new int[][]{{192, 4, 80, 112, 1}, {176, 1, 160, 192, 1}, {144, 1, 368, 432, 1}, {224, 4, 272, 336, 1}, {224, 4, 400, 464, 1}, {48, 1, 400, 432, 1}, {192, 1, 880, 928, 1}, {208, 4, 960, 1008, 1}, {144, 1, 1152, 1200, 1}, {176, 4, 1264, 1312, 1}, {128, 4, 1392, 1424, 1}, {160, 1, 1904, 1984, 1}, {160, 4, 2032, 2096, 1}, {128, 4, 2208, 2272, 1}, {64, 1, 2208, 2272, 1}, {48, 9, 419, 0, 3}, {64, 9, 2227, 0, 3}, {192, 6, 512, 576, 2}, {576, 6, 144, 192, 3}, {784, 6, 128, 192, 3}, {848, 6, 144, 192, 3}, {1360, 6, 128, 192, 3}, {1440, 6, 96, 128, 3}, {1504, 6, 64, 96, 3}, {1584, 6, 64, 128, 3}, {1648, 6, 96, 144, 3}, {1712, 6, 96, 160, 3}, {160, 6, 1792, 1872, 2}, {2192, 6, 144, 208, 3}, {208, 8, 608, 0, 3}, {208, 8, 624, 0, 3}, {208, 8, 640, 0, 3}, {208, 8, 656, 0, 3}, {208, 8, 672, 0, 3}, {208, 8, 688, 0, 3}, {208, 8, 736, 0, 3}, {208, 8, 752, 0, 3}, {208, 8, 768, 0, 3}, {208, 8, 784, 0, 3}, {208, 8, 800, 0, 3}, {208, 8, 816, 0, 3}, {208, 8, 832, 0, 3}, {208, 8, 1264, 0, 3}, {208, 8, 1360, 0, 3}, {208, 8, 1376, 0, 3}};
            break;
         case 4:
            table = new int[][]{{464, 5, 80, 176, 3}, {560, 5, 80, 160, 3}, {608, 5, 80, 192, 3}, {704, 5, 80, 192, 3}, {1056, 5, 64, 144, 3}, {1360, 5, 80, 128, 3}, {1776, 5, 48, 192, 3}, {2224, 5, 64, 128, 3}, {176, 7, 128, 1952, 1}, {176, 7, 192, 1888, 2}, {144, 7, 800, 1952, 1}, {144, 7, 864, 1888, 2}, {144, 7, 928, 1952, 1}, {160, 7, 1872, 1952, 1}, {160, 7, 1936, 1888, 2}, {160, 7, 2000, 1952, 1}, {176, 8, 752, 0, 3}, {176, 8, 768, 0, 3}, {176, 8, 784, 0, 3}, {176, 8, 960, 0, 3}, {176, 8, 976, 0, 3}, {176, 8, 992, 0, 3}, {176, 8, 1008, 0, 3}, {176, 8, 1024, 0, 3}, {176, 8, 1312, 0, 3}, {176, 8, 1328, 0, 3}, {176, 8, 1472, 0, 3}, {176, 8, 1488, 0, 3}, {176, 8, 1936, 0, 3}, {176, 8, 1952, 0, 3}, {176, 8, 1968, 0, 3}, {192, 3, 64, 96, 1}, {192, 4, 288, 352, 1}, {80, 3, 336, 368, 1}, {192, 4, 368, 416, 1}, {80, 3, 496, 528, 1}, {80, 4, 640, 672, 1}, {160, 4, 976, 1040, 1}, {112, 4, 1264, 1328, 1}, {144, 3, 1344, 1408, 1}, {176, 4, 1520, 1568, 1}, {176, 4, 1648, 1712, 1}, {80, 4, 1600, 1680, 1}, {144, 3, 2096, 2144, 1}, {160, 4, 2176, 2224, 1}};
            break;
         case 5:
            table = new int[][]{{80, 4, 112, 176, 1}, {64, 1, 240, 304, 1}, {64, 4, 368, 448, 1}, {128, 1, 288, 384, 1}, {160, 1, 0, 48, 1}, {64, 4, 368, 448, 1}, {304, 1, 64, 144, 1}, {224, 4, 112, 176, 1}, {304, 4, 208, 272, 1}, {368, 4, 32, 112, 1}, {432, 1, 32, 80, 1}, {432, 1, 96, 144, 1}, {432, 4, 336, 432, 1}, {416, 4, 528, 608, 1}, {320, 1, 608, 672, 1}, {336, 4, 384, 448, 1}, {208, 4, 352, 432, 1}, {96, 1, 592, 640, 1}};
            break;
         case 6:
            table = new int[0][];
            break;
         case 7:
            table = new int[0][];
            break;
         default:
            table = new int[][]{{160, 5, 112, 144, 2}, {272, 5, 64, 144, 3}, {912, 5, 80, 160, 3}, {1216, 5, 128, 176, 3}, {1744, 5, 64, 144, 3}, {80, 5, 992, 1040, 2}, {160, 1, 256, 320, 2}, {160, 1, 448, 512, 2}, {192, 1, 592, 656, 2}, {176, 1, 704, 768, 2}, {192, 1, 1248, 1312, 2}, {176, 1, 1440, 1504, 2}, {144, 2, 160, 192, 1}, {80, 2, 576, 624, 1}, {96, 2, 656, 704, 1}, {80, 2, 944, 992, 1}, {112, 2, 1184, 1232, 1}, {64, 2, 1680, 1712, 1}, {176, 2, 1984, 2016, 1}, {128, 7, 1840, 1888, 2}, {128, 7, 1904, 1952, 1}, {176, 8, 1344, 0, 3}, {176, 8, 1360, 0, 3}, {176, 8, 1376, 0, 3}, {176, 8, 1392, 0, 3}, {176, 8, 1408, 0, 3}, {192, 9, 835, 0, 3}, {192, 9, 1235, 0, 3}};
      }

      // An empty table adds nothing and leaves the list empty.
      if (table != null && table.length > 0) {
         for(int i = 0; i < table.length; ++i) {
            this.add(new Monster(table[i][0], table[i][1], table[i][2], table[i][3], table[i][4]));
         }
      }

   }

   /**
    * Stage 2 has its own bonus table, stages 6 and 7 have none, and every other stage shares the
    * default table.
    */
   public void loadBonusItems() {
      this.clear();
      int[][] table = null;
      switch (screen.stage) {
         case 2:
            table = new int[][]{{192, 2, 224, 288, 1}, {272, 3, 272, 320, 1}, {304, 3, 112, 160, 1}, {112, 3, 128, 208, 1}, {96, 3, 16, 64, 1}, {48, 2, 112, 144, 1}, {160, 3, 0, 48, 1}};
            break;
         case 6:
            table = new int[0][];
            break;
         case 7:
            table = new int[0][];
            break;
         default:
            table = new int[][]{{240, 2, 128, 160, 1}, {240, 2, 368, 416, 1}, {144, 1, 304, 352, 2}, {304, 1, 144, 192, 2}, {304, 1, 208, 256, 2}, {48, 1, 352, 400, 2}};
      }

      if (table != null && table.length > 0) {
         for(int i = 0; i < table.length; ++i) {
            this.add(new Monster(table[i][0], table[i][1], table[i][2], table[i][3], table[i][4]));
         }
      }

   }

   public void updateItems() {
      // remainingCount counts only the live enemies, and isCleared reads it.
      this.remainingCount = 0;
      int i = 0;

      // dead entries are removed in place, so the index only advances for live ones
      while(i < this.size()) {
         Monster monster = (Monster)this.get(i);
         monster.update();
         if (monster.alive) {
            if (monster.isEnemy()) {
               ++this.remainingCount;
            }

            ++i;
         } else {
            // For example, if entry 1 of 3 is dead, it is removed and i stays 1, so the former
            // entry 2 is updated next.
            this.removeAt(i);
         }
      }

   }

   /**
    * Also true for an empty list, such as on stages 6 and 7.
    */
   public boolean isCleared() {
      return this.remainingCount <= 0;
   }

   /**
    * Only monsters inside the map view are painted, but updateItems steps all of them.
    */
   public void renderItems(Graphics g) {
      for(int i = 0; i < this.size(); ++i) {
         Monster monster = (Monster)this.get(i);
         if (screen.mapRenderer.isInView(monster)) {
            monster.paint(g);
         }
      }

   }

   /**
    * At most one monster, the first one touching the player, is marked riding, and
    * Player.onPlatform records whether any was.
    */
   public void updateRiding(Player player) {
      int count = this.size();
      boolean noneRiding = true;

      for(int i = 0; i < count; ++i) {
         Monster monster = (Monster)this.get(i);
         // noneRiding is tested first, so once a rider is found carriesPlayer is no longer called
         // for the remaining monsters.
         if (noneRiding && monster.carriesPlayer(player)) {
            monster.riding = true;
            noneRiding = false;
         } else {
            monster.riding = false;
         }
      }

      if (noneRiding) {
         Player.onPlatform = false;
      } else {
         Player.onPlatform = true;
      }

   }

   /**
    * For a point of (300, 200), enemies overlapping x 250 to 350 and y 150 to 250 are hit. They
    * stay in the list until the next updateItems.
    */
   public void killEnemiesAround(int x, int y) {
      int count = this.size();

      for(int i = 0; i < count; ++i) {
         Monster monster = (Monster)this.get(i);
         // The hit area is a 100x100 square centered on the given point; only live enemies
         // that are on screen are hit.
         if (monster.alive && monster.isEnemy() && monster.collidesWithRect(x - 50, y - 50, 100, 100) && screen.mapRenderer.isInView(monster)) {
            screen.explosions.spawnType3(monster.posX, monster.posY);
            monster.markDead();
         }
      }

   }

   /**
    * This is killEnemiesAround without the area test; it is used when the kill animation ends.
    */
   public void killVisibleEnemies() {
      int count = this.size();

      for(int i = 0; i < count; ++i) {
         Monster monster = (Monster)this.get(i);
         // As in killEnemiesAround, each explosion spawns at the monster's position before it is
         // marked dead.
         if (monster.alive && monster.isEnemy() && screen.mapRenderer.isInView(monster)) {
            screen.explosions.spawnType3(monster.posX, monster.posY);
            monster.markDead();
         }
      }

   }
}
