/**
 * Layout of the 240x320 screen, the playfield of game 2 and the rule tables.
 */
interface Updatable {
    /** cos and sin of 0 to 90 degrees, times 1000. */
    int[] cosTable = {1000, 1000, 999, 999, 998, 996, 995, 993, 990, 988, 985, 982, 978, 974, 970, 966, 961, 956, 951, 946, 940, 934, 927, 921, 914, 906, 899, 891, 883, 875, 866, 857, 848, 839, 829, 819, 809, 799, 788, 777, 766, 755, 743, 731, 719, 707, 695, 682, 669, 656, 643, 629, 616, 602, 588, 574, 559, 545, 530, 515, 500, 485, 469, 454, 438, 423, 407, 391, 375, 358, 342, 326, 309, 292, 276, 259, 242, 225, 208, 191, 174, 156, 139, 122, 105, 87, 70, 52, 35, 17, 0};
    int[] sinTable = {0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259, 276, 292, 309, 326, 342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574, 588, 602, 616, 629, 643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857, 866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970, 974, 978, 982, 985, 988, 990, 993, 995, 996, 998, 999, 999, 1000, 1000};
    // Logo and menu.
    int[] toggleOffset = {5, 5};
    int[] toggleSize = {50, 30};
    Vec2 bgPos = new Vec2(0, 0);
    Vec2 manPos = new Vec2(10, 10);
    Vec2 arr1Pos = new Vec2(52, 138);
    /** Rows 0-6 of the menu strip are the items, 26 px apart; rows 7 and 8 fall below the screen. */
    Vec2 menuPos = new Vec2(75, 138);
    Vec2 menuMPos = new Vec2(160, 164);
    Vec2 offPos = new Vec2(160, 216);
    // Rank tables.
    Vec2 kidsPos = new Vec2(0, 250);
    Vec2 board1Pos = new Vec2(40, 8);
    Vec2 board3Pos = new Vec2(30, 44);
    Vec2 rankWPos = new Vec2(60, 52);
    Vec2[] arr3Pos = {new Vec2(34, 52), new Vec2(186, 52)};
    Vec2 rankNoPos = new Vec2(100, 90);
    // Game selection and the continue and confirm screens.
    Vec2 s1Pos = new Vec2(20, 10);
    Vec2 man2Pos = new Vec2(10, 200);
    Vec2 s2Pos = new Vec2(80, 220);
    Vec2 selectPos = new Vec2(18, 90);
    Vec2 selectWPos = new Vec2(18, 185);
    Vec2 arr2Pos = new Vec2(44, 70);
    Vec2[] kids2Pos = {new Vec2(0, 250), new Vec2(0, 250)};
    Vec2[] board1Arr = {new Vec2(40, 20), new Vec2(40, 20)};
    Vec2[] board2Pos = {new Vec2(30, 60), new Vec2(30, 60)};
    Vec2[] midPos = {new Vec2(60, 110), new Vec2(60, 110)};
    Vec2 no3Pos = new Vec2(110, 80);
    /** Left and right arrows of the continue rows, the same for game 1 and 2, and of the confirm row. */
    Vec2[][] arr3Grid = {{new Vec2(38, 110), new Vec2(182, 110)}, {new Vec2(38, 110), new Vec2(182, 110)},
            {new Vec2(38, 150), new Vec2(182, 150)}};
    Vec2 mid3NoPos = new Vec2(100, 150);
    // Game 0.
    Vec2 materialsPos = new Vec2(58, 75);
    Vec2 coverPos = new Vec2(190, 246);
    Vec2 tool1Pos = new Vec2(95, 246);
    Vec2 cellsOrigin = new Vec2(10, 120);
    int[] cellSize = {55, 60};
    int[] rectSize = {55, 60};
    Vec2 inside1Pos = new Vec2(20, 135);
    Vec2 inside2Pos = new Vec2(20, 135);
    Vec2 outside2Pos = new Vec2(10, 120);
    Vec2 outside3Pos = new Vec2(10, 120);
    Vec2 outside6Pos = new Vec2(10, 114);
    Vec2 itemOffset = new Vec2(12, 15);
    Vec2 faultOffset = new Vec2(15, 10);
    Vec2 hotPos = new Vec2(27, 112);
    Vec2 tool2Pos = new Vec2(17, 130);
    Vec2 tool3Pos = new Vec2(17, 130);
    Vec2 questionPos = new Vec2(0, 38);
    Vec2 no1aPos = new Vec2(5, 5);
    Vec2 no1bPos = new Vec2(40, 5);
    Vec2 no1cPos = new Vec2(40, 21);
    Vec2 no1dPos = new Vec2(5, 5);
    Vec2 no1ePos = new Vec2(40, 5);
    int[] barSize = {110, 12};
    Vec2 barOnePos = new Vec2(120, 21);
    Vec2 barTwoPos = new Vec2(120, 8);
    Vec2[] levelUpPos = {new Vec2(160, 20), new Vec2(160, 50), new Vec2(160, 80)};
    Vec2 gameOverNoPos = new Vec2(140, 50);
    Vec2 board7Pos = new Vec2(0, 60);
    Vec2 levelNoPos = new Vec2(60, 72);
    // Game 1.
    Vec2 manPos2 = new Vec2(10, 200);
    Vec2 wordPos = new Vec2(20, 60);
    Vec2[] selectMPos = {new Vec2(60, 120), new Vec2(60, 150)};
    Vec2[] arr2Grid = {new Vec2(40, 127), new Vec2(40, 157)};
    Vec2 boardNoPos = new Vec2(90, 15);
    Vec2[] prizeArrPos = {new Vec2(10, 50), new Vec2(154, 50)};
    Vec2 m2Bg1Pos = new Vec2(0, 0);
    Vec2 animalsPos = new Vec2(0, 60);
    Vec2 animalOrigin = new Vec2(8, 0);
    int[] animalSize = {36, 50};
    Vec2 m2Bg2Pos = new Vec2(0, 200);
    Vec2 m2LvPos = new Vec2(5, 5);
    Vec2 m2LvNoOffset = new Vec2(30, 0);
    Vec2 m2ScorePos = new Vec2(5, 25);
    Vec2 m2GoalNoPos = new Vec2(150, 25);
    Vec2 m2GoalPos = new Vec2(100, 25);
    Vec2 m2NoPos = new Vec2(5, 5);
    Vec2 ballNoPos = new Vec2(170, 5);
    Vec2 ballNoOffset = new Vec2(30, 8);
    /** The hands, from m2Bg2Pos; the balls rise from ballStart to ballEnd. */
    Vec2[] handPos = {new Vec2(40, 40), new Vec2(150, 40)};
    Vec2[] ballStart = {new Vec2(61, 240), new Vec2(171, 240)};
    Vec2[] ballEnd = {new Vec2(61, 100), new Vec2(171, 100)};
    Vec2[] targetPos = {new Vec2(47, 100), new Vec2(157, 100)};
    Vec2 waveOffset = new Vec2(-6, 0);
    Vec2[] speedUpPos = {new Vec2(60, 150), new Vec2(60, 170)};
    Vec2 board4NoPos = new Vec2(60, 50);
    Vec2 board8Pos = new Vec2(30, 100);
    Vec2 board9Pos = new Vec2(30, 160);
    Vec2 boardValueOffset = new Vec2(100, 18);
    // Game 2.
    Vec2 m3NoPos = new Vec2(5, 5);
    Vec2 m3LvNoPos = new Vec2(5, 5);
    Vec2 m3ScorePos = new Vec2(40, 5);
    Vec2 m3GoalNoPos = new Vec2(40, 21);
    Vec2 m3GoalPos = new Vec2(5, 21);
    Vec2[] m3ArrPos = {new Vec2(120, 300), new Vec2(150, 4), new Vec2(200, 300)};
    Vec2 m3StartPos = new Vec2(4, 296);
    Vec2[] m3FlashPos = {new Vec2(100, 4), new Vec2(110, 4), new Vec2(120, 4)};
    Vec2[] m3BonusNoPos = {new Vec2(170, 4), new Vec2(170, 4), new Vec2(170, 4), new Vec2(170, 4), new Vec2(170, 4)};
    /** The slot markers, over slot 1 between the first two dividers. */
    Vec2 m3BonusPos = new Vec2(4, 262);
    Vec2 m3CounterPos = new Vec2(80, 4);
    Vec2[] m3SparkPos = {new Vec2(76, 2), new Vec2(92, 2), new Vec2(84, 12)};
    Vec2 springPos = new Vec2(224, 304);
    Vec2 ballsUsedPos = new Vec2(60, 300);
    Vec2 ballsLeftPos = new Vec2(130, 10);
    Vec2 allInPos = new Vec2(60, 220);
    // Prize and final screens.
    Vec2 prizeManPos = new Vec2(10, 10);
    Vec2 s3Pos = new Vec2(80, 20);
    int[] giftRowsY = {140, 210};
    Vec2 sorryManPos = new Vec2(10, 60);
    Vec2 sorryPos = new Vec2(80, 60);
    Vec2 board6Pos = new Vec2(30, 10);
    Vec2 board6NoPos = new Vec2(130, 22);
    Vec2 winPos = new Vec2(40, 60);
    Vec2 win1Pos = new Vec2(40, 60);
    Vec2[] prizeKidsPos = {new Vec2(0, 250), new Vec2(120, 250)};
    Vec2 gift1Pos = new Vec2(95, 120);
    Vec2 gift2Pos = new Vec2(80, 110);
    Vec2 gift3Pos = new Vec2(80, 110);
    int[] prizeTextY = {180, 200};
    // Game 2's playfield.
    /** Game 2's launch position, at the bottom of the launch lane on the right. */
    Vec2 bounds = new Vec2(224, 292);
    /** Centres of the top arc, of the rounded top of the lane wall, and of its left corner. */
    Vec2[] ballCenters = {new Vec2(186, 90), new Vec2(216, 150), new Vec2(168, 148)};
    /** The top arc, from its top to the right wall. */
    int[][] leftBlocks = {{186, 40}, {199, 42}, {211, 47}, {221, 55}, {229, 65}, {234, 77}, {236, 90}};
    /** The top of the lane wall, ending at its right face. */
    int[][] floorPoints = {{206, 101}, {216, 99}, {222, 100}};
    /** The left corner of the lane wall, ending on its left face. */
    int[][] midBlocks = {{204, 100}, {208, 102}, {210, 106}};
    int[][] endWall = {{210, 100}, {210, 270}};
    int[][] startWall = {{0, 40}, {0, 300}};
    /** The floor, sloping down to the end wall. */
    int[][] lowerBlocks = {{0, 280}, {20, 281}, {40, 282}, {60, 283}, {80, 284}, {100, 285}, {120, 286}, {140, 287}, {160, 288}, {180, 289}, {200, 290}};
    /** Rows 0-3 are the pins, row 4 the slot dividers. */
    Vec2[] brickOrigins = {new Vec2(10, 96), new Vec2(20, 126), new Vec2(10, 156), new Vec2(20, 186), new Vec2(0, 222)};
    int[] brickSize = {6, 6};
    int[] paddleSize = {4, 36};
    int[] brickCounts = {9, 9, 9, 9, 11};
    // Rules.
    /** Game 0, a row per five levels: question quota, item kinds, quota step per level, seconds. */
    int[][] m1LevelTable = {{6, 3, 1, 90}, {8, 4, 1, 100}, {10, 5, 1, 110}, {12, 5, 2, 120}};
    /** Prize thresholds of games 1 and 2, ascending. */
    int[][] prizeTable = {{100, 300, 600}, {100, 300, 600}};
    /** Endless stages to level numbers. */
    int[] levelOrder = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
    /** Game 1, a row per level: entry cost, turns, speed limits of speed levels 1 and 2, goal. */
    int[][] speedTable = {{10, 15, 100, 80, 40}, {10, 15, 100, 80, 40}, {10, 15, 100, 80, 40}, {10, 15, 100, 80, 40},
            {15, 15, 90, 70, 50}, {15, 15, 90, 70, 50}, {15, 15, 90, 70, 50}, {15, 15, 90, 70, 50}, {20, 15, 80, 60, 60},
            {20, 15, 80, 60, 60}, {20, 15, 80, 60, 60}, {20, 15, 80, 60, 60}, {25, 15, 70, 50, 70}, {25, 15, 70, 50, 70},
            {25, 15, 70, 50, 70}, {25, 15, 70, 50, 70}, {30, 15, 60, 40, 80}, {30, 15, 60, 40, 80}, {30, 15, 60, 40, 80},
            {30, 15, 60, 40, 80}};
    /** Game 2, a row per level: entry cost, balls, goal. */
    int[][] bonusTable = {{10, 10, 20}, {10, 10, 20}, {10, 10, 20}, {10, 10, 20}, {15, 10, 30}, {15, 10, 30},
            {15, 10, 30}, {15, 10, 30}, {20, 10, 40}, {20, 10, 40}, {20, 10, 40}, {20, 10, 40}, {25, 10, 50},
            {25, 10, 50}, {25, 10, 50}, {25, 10, 50}, {30, 10, 60}, {30, 10, 60}, {30, 10, 60}, {30, 10, 60}};
    /** Weights of the bonus roll, bonus 0 (x2) to 4 (x10). */
    int[] chanceWeights = {40, 25, 18, 12, 5};
    /** The winning slots of each bonus, one-based; 0 ends a row. */
    int[][] bonusSlots = {{1, 4, 7, 10}, {2, 5, 8, 0}, {3, 6, 9, 0}, {5, 6, 0, 0}, {10, 0, 0, 0}};
    /** Launch power by frames held. */
    int[] powerCurve = {4, 6, 8, 10, 12, 14, 17, 19, 21, 23, 24, 25, 26, 27, 28, 29};
    int[] ballPowerTable = {4};
    int[] springTiers = {26, 20, 14, 8};
    int[] ballTiers = {10, 25, 50, 100};
    /** Sound of each screen state, -1 for none. */
    int[] soundIds = {-1, -1, 0, -1, -1, -1, -1, -1, -1, -1, -1};
}
