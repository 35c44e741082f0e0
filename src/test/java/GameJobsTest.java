/*
 * Drives the game's menu, levels, ranking, settings and help in one headless emulator started once
 * for the class, checking the outcome of each job. The tests share the static midlet and canvas
 * and run in name order, so state carries over between them: job09 expects the stored progress of
 * 2 that job07 leaves behind, and job10 expects five ranked scores already stored. Helpers feed
 * key codes straight into the canvas and then poll game fields until a condition holds. backToMenu
 * tidies up after each test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Walks the jobs of shared/JOBS.md in order in one headless emulator, driving the running MIDlet
 * with the game's key codes. Each test starts and ends on the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {
	/**
	 * Negative key codes passed straight to keyPressed and keyReleased; they are the values the
	 * canvas reads as directions, fire and the right soft key.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -7;
	static ePSMIDlet midlet;
	static GameCanvas canvas;

	@BeforeClass
	public static void startEmulator() {
		// The system class loader loads the MIDlet, so the casts and field reads below see the
		// same classes the game runs.
		Headless.main(new String[] { "--appclassloader", "system", "ePSMIDlet" });
		midlet = (ePSMIDlet) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.game;
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// Polls every 2 ms for up to 120000 ms, that is two minutes, then fails naming what it
		// waited for; an interrupt also fails the test instead of being swallowed.
		long end = System.currentTimeMillis() + 120000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Holds key until condition holds, then lets it go. */
	static void hold(int key, String what, BooleanSupplier condition) {
		canvas.keyPressed(key);
		try {
			waitFor(what, condition);
		} finally {
			// Releasing in finally keeps a key from staying down into the next test when the wait
			// times out.
			canvas.keyReleased(key);
		}
	}

	/** A press that the screen consumes by clearing its flag. */
	static void press(int key) {
		// The wait only means something if keyPressed sets one of these flags at once; it ends
		// when the screen has cleared them all.
		hold(key, "key " + key + " to be read", () -> canvas.moveX == 0 && canvas.moveY == 0 && canvas.fire == 0 && canvas.softRight == 0);
	}

	static Object menuField(String name) {
		try {
			// Reads a private HelpScreen field from the current screen by reflection, so it only
			// works while the main menu is shown.
			java.lang.reflect.Field f = HelpScreen.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(canvas.currentScreen);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Slides the menu by one item and waits for the slide to land on it. */
	static void slide(int key, int expectedIndex) {
		press(key);
		waitFor("menu item " + expectedIndex, () -> ((Byte) menuField("menuIndex")).intValue() == expectedIndex);
	}

	static <T> T waitForScreen(Class<T> type) {
		// A screen counts as ready only when it is current and loadProgress has reached 100, so
		// callers never press keys on a half-loaded screen.
		waitFor(type.getName(), () -> type.isInstance(canvas.currentScreen) && canvas.loadProgress == 100);
		return type.cast(canvas.currentScreen);
	}

	/** From the main menu on item 0, slides to item and fires it. */
	static <T> T open(int item, Class<T> type) {
		waitForScreen(HelpScreen.class);
		// Items are reached one slide at a time to the right; open(3, ...) slides to 1, 2 and 3
		// and then fires.
		for (int i = 1; i <= item; i++)
			slide(RIGHT, i);
		press(FIRE);
		return waitForScreen(type);
	}

	static void leaveLevel() {
		press(SOFT);
		press(FIRE);
		waitForScreen(HelpScreen.class);
	}

	/**
	 * Takes one step by keys toward an x where the ship's bullets hit (kill) or where an enemy's
	 * shots hit it while its bullets miss (!kill) an enemy near the top; true once it is there.
	 */
	static boolean steer(GameLevel level, boolean kill) {
		try {
			GameLevel.Minions m = level.enemies;
			GameLevel.Player p = level.player;
			for (int i = 0; i < m.groupSize; i++) {
				// Only live enemies (state 1) within 20 pixels of the top are used, and the first
				// one with a suitable column wins.
				if (m.enemyState[i] != 1 || m.enemyY[i] > 20)
					continue;
				Image enemy = level.enemyImages[m.enemyType[i]];
				// Centres the enemy's shot under it; for a 30-wide enemy and a 6-wide bullet the
				// offset is (30 - 6) >> 1 = 12.
				int shotX = m.enemyX[i] + (enemy.getWidth() - level.bulletImages[0].getWidth() >> 1);
				// Tries every even x up to the right edge, which is 104 for the 24-wide ship.
				for (int x = 0; x <= 128 - level.playerImage.getWidth(); x += 2) {
					// Overlap is tested on x alone by giving both boxes y 0 and height 1; the
					// ship's 6-wide bullet leaves 9 pixels in from its left side.
					boolean bulletHits = level.collides(x + 9, 0, 6, 1, m.enemyX[i], 0, enemy.getWidth(), 1);
					boolean shotHits = level.collides(x, 0, level.playerImage.getWidth(), 1, shotX, 0, 6, 1);
					// Each step moves 6 pixels; the edges at 0 and 104 reach the other even columns.
					if ((kill ? bulletHits : shotHits && !bulletHits) && ((x - p.x) % 6 == 0 || x % 6 != 4)) {
						if (p.x == x)
							return true;
						// A target a multiple of 6 away is stepped toward directly; any other
						// target is reached from a wall. Example: ship at 10, target 50, gap 40;
						// 50 % 6 is 2, so RIGHT runs to 104, and from there 104 - 54 = 50.
						int key = (x - p.x) % 6 == 0 ? (x > p.x ? RIGHT : LEFT) : (x % 6 == 0 ? LEFT : RIGHT);
						int from = p.x;
						// Also ends when the level leaves the screen, so the hold cannot hang if
						// the level finishes mid-step.
						hold(key, "the ship to move", () -> p.x != from || canvas.currentScreen != level);
						return false;
					}
				}
			}
		} catch (NullPointerException disposed) {
			// the level ended and was disposed while this step looked at it
		}
		// False as well when no enemy fits, so callers simply try again on the next poll.
		return false;
	}

	@After
	public void backToMenu() {
		if (canvas.currentScreen instanceof GameLevel)
			leaveLevel();
		// Leaving a level, the ranking or the settings screen returns to the menu, even after a
		// test fails part way.
		if (canvas.currentScreen instanceof RankScreen || canvas.currentScreen instanceof OptionScreen)
			press(FIRE);
	}

	@Test
	public void job01Start() {
		waitForScreen(HelpScreen.class);
		waitFor("the game on screen", () -> Display.getDisplay(midlet).getCurrent() == canvas);
	}

	@Test
	public void job03MenuSlidesWrapsAndOpensAfterSlideOut() {
		waitForScreen(HelpScreen.class);
		// From item 0, LEFT wraps to item 5, the last of the six; DOWN and UP slide like RIGHT and
		// LEFT.
		slide(LEFT, 5);
		slide(RIGHT, 0);
		slide(DOWN, 1);
		slide(UP, 0);
		slide(RIGHT, 1);
		slide(RIGHT, 2);
		press(FIRE);
		// Right after FIRE the menu is still current; the ranking opens only once the slide-out
		// has finished.
		assertTrue(canvas.currentScreen instanceof HelpScreen);
		waitForScreen(RankScreen.class);
		press(FIRE);
		waitForScreen(HelpScreen.class);
	}

	@Test
	public void job04NewGame() {
		GameLevel level = open(0, GameLevel.class);
		assertEquals(0, canvas.progress);
		assertNotNull(level.backgroundImages[0]);
		assertEquals(6, level.player.lives);
		assertEquals(0, canvas.score);
	}

	@Test
	public void job05PlayMovesFiresScoresAndLosesLives() {
		GameLevel level = open(0, GameLevel.class);
		GameLevel.Player p = level.player;
		// Each hold ends only when the ship sits exactly on that edge, so it must stop there
		// rather than leave the area.
		hold(LEFT, "the left edge", () -> p.x == 0);
		hold(UP, "the top edge", () -> p.y == 0);
		hold(RIGHT, "the right edge", () -> p.x == 128 - level.playerImage.getWidth());
		hold(DOWN, "the bottom edge", () -> p.y == 128 - level.playerImage.getHeight());
		// No FIRE is pressed, yet a bullet slot must fill.
		waitFor("a bullet", () -> p.bulletActive[0] != 0);
		int score = canvas.score;
		waitFor("a kill", () -> {
			steer(level, true);
			return canvas.score != score;
		});
		assertEquals(score + 1, canvas.score);
		waitFor("a hit", () -> {
			steer(level, false);
			return p.shipState < 0;
		});
		int lives = p.lives;
		waitFor("the life lost", () -> p.lives == lives - 1);
		// The new ship flies in from below the play area and stays invincible until it is inside.
		int frame = level.frameCounter;
		waitFor("two more frames", () -> level.frameCounter > frame + 1);
		assertEquals(1, p.invincible);
		waitFor("the ship in the play area", () -> p.invincible == 0);
		assertTrue(p.y < 128 - level.playerImage.getHeight());
		// Boxes that overlap collide; boxes that only touch at an edge, at x 10 or y 10, do not.
		assertTrue(level.collides(0, 0, 10, 10, 8, 0, 4, 10));
		assertFalse(level.collides(0, 0, 10, 10, 10, 0, 4, 10));
		assertFalse(level.collides(0, 0, 10, 10, 0, 10, 10, 4));
		// Paused, a bullet on an enemy that is already exploding neither scores nor is used up.
		press(SOFT);
		// Set while paused so the running level cannot change these fields before checkCollisions
		// reads them.
		level.enemies.enemyState[0] = -1;
		p.bulletActive[0] = 1;
		p.bulletX[0] = level.enemies.enemyX[0];
		p.bulletY[0] = level.enemies.enemyY[0];
		int before = canvas.score;
		level.checkCollisions();
		assertEquals(before, canvas.score);
		assertEquals(1, p.bulletActive[0]);
		press(FIRE);
		waitForScreen(HelpScreen.class);
	}

	@Test
	public void job06Pause() {
		GameLevel level = open(0, GameLevel.class);
		press(SOFT);
		assertEquals(1, level.paused);
		int frame = level.frameCounter;
		press(SOFT);
		assertEquals(0, level.paused);
		waitFor("the level to run again", () -> level.frameCounter > frame);
		press(SOFT);
		press(FIRE);
		waitForScreen(HelpScreen.class);
	}

	/** The settings record as a new ConfigStore reads it. */
	static ConfigStore storedConfig() {
		// Opening and closing at once reads the stored settings without keeping the store open.
		ConfigStore config = new ConfigStore();
		config.closeStore();
		return config;
	}

	@Test
	public void job07LevelClearSavesProgressAndEndsInRanking() {
		GameLevel level = open(0, GameLevel.class);
		for (int next = 1; next <= 3; next++) {
			GameLevel cleared = level;
			// Jumping frameCounter to clearFrame brings up the clear banner without playing the
			// level.
			cleared.frameCounter = cleared.clearFrame;
			waitFor("the clear banner", () -> cleared.levelClear == 1);
			press(FIRE);
			waitFor("the next screen", () -> canvas.currentScreen != cleared && canvas.loadProgress == 100);
			// The stored progress is one behind the level about to start, so after the third clear
			// it holds 2.
			assertEquals(next - 1, storedConfig().progress);
			if (next < 3) {
				level = waitForScreen(GameLevel.class);
				assertEquals(next, canvas.progress);
			}
		}
		waitForScreen(RankScreen.class);
		press(FIRE);
		waitForScreen(HelpScreen.class);
	}

	@Test
	public void job08GameOverReportsScoreInRanking() {
		GameLevel level = open(0, GameLevel.class);
		GameLevel.Player player = level.player;
		waitFor("a kill", () -> {
			steer(level, true);
			return canvas.score > 0;
		});
		PrintStream out = System.out;
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		// Captures System.out to read the line GameOver.show prints, such as "Game over, score 7".
		System.setOut(new PrintStream(report, true));
		try {
			waitFor("the ranking", () -> {
				steer(level, false);
				return canvas.currentScreen != level;
			});
		} finally {
			System.setOut(out);
		}
		RankScreen rank = waitForScreen(RankScreen.class);
		assertEquals(0, player.lives);
		Matcher reported = Pattern.compile("score (\\d+)").matcher(report.toString());
		assertTrue(report.toString(), reported.find());
		int score = Integer.parseInt(reported.group(1));
		assertTrue(score > 0);
		assertTrue(Arrays.toString(rank.scoreValues), Arrays.stream(rank.scoreValues).anyMatch(value -> value == score));
		// A fresh GameOver reads the stored record, so this checks that the shown ranking was
		// saved.
		assertArrayEquals(rank.scoreValues, new GameOver().getScores());
		// SOFT leaves the ranking here, while backToMenu uses FIRE.
		press(SOFT);
		waitForScreen(HelpScreen.class);
	}

	@Test
	public void job09ContinueStartsStoredLevel() {
		int stored = storedConfig().progress;
		GameLevel level = open(1, GameLevel.class);
		assertEquals(2, stored);
		assertEquals(stored, canvas.progress);
		assertNotNull(level.backgroundImages[0]);
	}

	@Test
	public void job10RankingKeepsFiveHighestAndIgnoresZero() {
		int[] before = new GameOver().getScores();
		// With a score of 0, opening the ranking from the menu must leave the stored list
		// unchanged.
		assertEquals(0, canvas.score);
		RankScreen rank = open(2, RankScreen.class);
		assertArrayEquals(before, rank.scoreValues);
		assertEquals(5, rank.scoreValues.length);
		press(FIRE);
		waitForScreen(HelpScreen.class);

		GameOver ranking = new GameOver();
		int[] scores = { 1000, 700, 1200, 700, 100, 3000, 50 };
		for (int i = 0; i < scores.length; i++)
			ranking.addScore(scores[i]);
		// Traced: 1000, 700 and 1200 sort to [1200, 1000, 700]; the second 700 goes after the
		// first; 100 makes five; 3000 goes first and pushes 100 off; 50 would land at place 5 and
		// is dropped. This ranking is never saved.
		assertArrayEquals(new int[] { 3000, 1200, 1000, 700, 700 }, ranking.getScores());
	}

	@Test
	public void job11SettingsToggleAndSaveKeepingProgress() {
		int progress = storedConfig().progress;
		OptionScreen options = open(3, OptionScreen.class);
		int choice = options.difficultyChoice;
		press(DOWN);
		// The cursor starts on row 2, DOWN moves it to 3 and UP back to 2, and LEFT then switches
		// difficulty between 1 and 2.
		assertEquals(3, options.cursor);
		press(UP);
		assertEquals(2, options.cursor);
		press(LEFT);
		assertEquals(choice == 1 ? 2 : 1, options.difficultyChoice);
		press(FIRE);
		waitForScreen(HelpScreen.class);
		ConfigStore config = storedConfig();
		assertEquals(choice == 1 ? 2 : 1, config.difficulty);
		assertEquals(progress, config.progress);
		GameLevel level = open(0, GameLevel.class);
		// The boss fires every 30 frames on difficulty 1 and every 15 on difficulty 2.
		assertEquals(30 / config.difficulty, level.boss.fireInterval);
	}

	@Test
	public void job12HelpScrollsWithinItsEnds() {
		HelpScreen help = open(4, HelpScreen.class);
		waitFor("the help page", () -> (Boolean) menuField("showingHelp"));
		// A press scrolls one 16-pixel step, however many frames the key stays down.
		long end = System.currentTimeMillis() + 400;
		// Holds DOWN for about 400 ms, yet only one 16-pixel step may happen.
		hold(DOWN, "four frames", () -> System.currentTimeMillis() > end);
		assertEquals(-16, help.scrollY);
		while (help.scrollY > -350)
			press(DOWN);
		// Steps of 16 from 0 would reach -352 on the 22nd press; the scroll stops at -350.
		assertEquals(-350, help.scrollY);
		while (help.scrollY < 0)
			press(UP);
		press(LEFT);
		assertFalse((Boolean) menuField("showingHelp"));
	}

	@Test
	public void job13ExitEndsTheMidlet() {
		waitForScreen(HelpScreen.class);
		// Starts from the current menu item and slides right up to item 5.
		for (int i = ((Byte) menuField("menuIndex")).intValue() + 1; i <= 5; i++)
			slide(RIGHT, i);
		press(FIRE);
		// Ending the MIDlet must clear both its game and its menu fields.
		waitFor("the MIDlet to end", () -> midlet.game == null && midlet.menu == null);
	}

	@Test
	public void job14ImagesComeFromTheArchive() {
		ResourceArchive archive = new ResourceArchive();
		assertTrue(archive.load("/res.png"));
		String[] names = { "num", "menu", "baozha001", "ditu", "ditu04", "ditu06", "zijifeiji01", "zijizidan", "boss01", "boss02", "paihang" };
		// Pairs of width and height for each image; a height of -1 leaves the height unchecked.
		int[][] sizes = { { 9, 90 }, { 61, 90 }, { 32, 128 }, { 128, 128 }, { 128, 128 }, { 128, 128 }, { 24, -1 }, { 6, -1 }, { 100, 60 }, { 100, 60 }, { 100, -1 } };
		for (int i = 0; i < names.length; i++) {
			Image image = archive.getImage("pic/" + names[i] + ".png");
			assertEquals(names[i], sizes[i][0], image.getWidth());
			if (sizes[i][1] > 0)
				assertEquals(names[i], sizes[i][1], image.getHeight());
		}
		// Not in the archive: loaded as a standalone resource, or null when there is none.
		assertEquals(3, archive.getImage("pic/standalone.png").getWidth());
		assertNull(archive.getImage("pic/missing.png"));
	}
}
