/*
 * Checks the rules the menus depend on. These are: the key-value store, with flush and load; every
 * text key the sources ask for, in each of the three languages; and the sprite files of several
 * groups, with their frame counts and sizes. The text keys come from a regex scan of the main
 * sources, so only literal keys passed to getText are found. Keys built at runtime are added by
 * hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

// The rules the menus rest on: the store, the texts of each language, the sprite files
public class RulesTest {

    @Test
    public void storeKeepsPairsAndSaysWhetherAnythingIsStored() throws Exception {
        // The store is emptied and the game is still at the language list, so nothing has been
        // stored yet.
        Phone phone = Phone.start(true);
        phone.waitScreen(5);
        Class<?> store = phone.type("LoadState");
        assertFalse((Boolean) store.getMethod("load").invoke(null));
        assertFalse((Boolean) store.getMethod("isInitialized").invoke(null));
        store.getMethod("putString", String.class, String.class).invoke(null, "high0", "Ana");
        store.getMethod("putInt", String.class, int.class).invoke(null, "highi0", 1234);
        store.getMethod("flush").invoke(null);
        // Changed after the flush. The load below reads back 1234 from the record store, so this
        // unflushed 1 is not kept.
        store.getMethod("putInt", String.class, int.class).invoke(null, "highi0", 1);
        assertTrue("read back from the record store", (Boolean) store.getMethod("load").invoke(null));
        assertTrue((Boolean) store.getMethod("hasStoredData").invoke(null));
        assertEquals("Ana", store.getMethod("getString", String.class).invoke(null, "high0"));
        assertEquals(1234, store.getMethod("getInt", String.class).invoke(null, "highi0"));
        // A key that was never stored reads as 0.
        assertEquals(0, store.getMethod("getInt", String.class).invoke(null, "lang"));
    }

    @Test
    public void everyLanguageHoldsEveryTextTheGameAsks() throws Exception {
        TreeSet<String> keys = new TreeSet<String>();
        Matcher m = Pattern.compile("getText\\(\"([A-Za-z0-9]+)\"").matcher(sources());
        while (m.find()) {
            keys.add(m.group(1));
        }
        // The scan finds only the "Highscore" prefix of keys built with a number, so it is
        // replaced by the ten real keys Highscore1 to Highscore10.
        keys.remove("Highscore");
        for (int i = 1; i <= 10; i++) {
            keys.add("Highscore" + i);
        }
        // Guards against the scan silently finding too few sources.
        assertTrue(keys.size() > 40);

        Phone phone = Phone.toMainMenu();
        Class<?> texts = phone.type("MenuState");
        for (int language = 0; language < 3; language++) {
            phone.set("MenuState", "language", language);
            // Reloads the table for each language in turn, through the same start the game uses.
            texts.getMethod("start").invoke(null);
            for (String key : keys) {
                assertNotNull(language + ": " + key, texts.getMethod("getText", String.class).invoke(null, key));
            }
            // The loading text must contain a space somewhere after its first character.
            assertTrue(((String) texts.getMethod("getText", String.class).invoke(null, "LoadingString")).indexOf(' ') > 0);
            Object menu = phone.menu();
            // Rebuilds the menu's texts in the language just loaded, so the wrap check below
            // covers all three.
            Phone.invoke(menu, "loadLabels");
            for (String text : new String[] {(String) Phone.field(menu, "instructionsText"), (String) Phone.field(menu, "creditsText")}) {
                for (int at = text.indexOf('\n'); at >= 0; at = text.indexOf('\n', at + 1)) {
                    // Every wrapped line break must follow a space.
                    assertEquals("wrapping drops the character before a line break", ' ', text.charAt(at - 1));
                }
            }
        }
        // Checked after the loop, so this holds for language 2, the last one loaded.
        assertEquals(null, texts.getMethod("getText", String.class).invoke(null, "NoSuchText"));
    }

    private static String sources() throws Exception {
        StringBuilder all = new StringBuilder();
        // listFiles is not recursive: only the files directly in src/main/java are scanned.
        for (File f : new File("src/main/java").listFiles()) {
            all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        return all.toString();
    }

    @Test
    public void spriteFilesHoldEverySpriteOfTheirGroupWithAllFrames() throws Exception {
        Phone phone = Phone.toMainMenu();
        phone.type("SpriteLoader").getMethod("loadGroup", int.class, boolean.class).invoke(null, 0, false);
        Object groups = phone.get("SpriteLoader", "sprites");
        String[][] names = (String[][]) phone.get("SpriteLoader", "spriteNames");
        // Only these groups are expected to be loaded after group 0 is loaded. Every sprite in
        // them must be present, with one image per frame at the sprite's size.
        for (int group : new int[] {0, 1, 2, 3, 4, 10, 13, 14}) {
            Object sprites = Array.get(groups, group);
            assertEquals(names[group].length, Array.getLength(sprites));
            for (int i = 0; i < names[group].length; i++) {
                Object sprite = Array.get(sprites, i);
                assertNotNull(names[group][i], sprite);
                Object[] frames = (Object[]) Phone.field(sprite, "frames");
                assertEquals(names[group][i], Phone.field(sprite, "frameCount"), frames.length);
                for (Object frame : frames) {
                    assertEquals(names[group][i], Phone.field(sprite, "width"), Phone.invoke(frame, "getWidth"));
                    assertEquals(names[group][i], Phone.field(sprite, "height"), Phone.invoke(frame, "getHeight"));
                }
            }
        }
        Class<?> loader = phone.type("SpriteLoader");
        Object digits = loader.getMethod("findSprite", String.class).invoke(null, "digits.kspr");
        // Twelve glyphs of 8 pixels each make a width of 96, one row 12 pixels high.
        assertEquals("twelve 8-pixel glyphs", 96, Phone.field(digits, "width"));
        assertEquals(12, Phone.field(digits, "height"));
        assertEquals(3, Phone.field(loader.getMethod("findSprite", String.class).invoke(null, "Buttons.kspr"), "frameCount"));
        assertTrue((Integer) Phone.field(loader.getMethod("findSprite", String.class).invoke(null, "PowerUpCoinGold.kspr"), "frameCount") >= 4);

        // a group that is not preloaded holds no sprites yet; clearing it leaves the others loaded
        loader.getMethod("loadGroup", int.class, boolean.class).invoke(null, 5, false);
        loader.getMethod("clearGroup", int.class).invoke(null, 5);
        // The cleared group's slot is null again, while group 0 keeps its sprites.
        assertEquals(null, Array.get(groups, 5));
        assertNotNull(Array.get(groups, 0));
    }
}
