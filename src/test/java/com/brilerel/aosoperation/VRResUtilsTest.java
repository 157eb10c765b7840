/*
 * Tests VRResUtils by swapping its private static paths array, via reflection, for temporary JSON
 * files, calling loadRes and asserting on inited and the getters. Tests that leave paths untouched
 * read the bundled asset instead. Both paths and the default Locale are JVM-wide static state that
 * tests change, so restore puts them back after each test. Test JSON is written with single
 * quotes, which write turns into double quotes before saving.
 */
package com.brilerel.aosoperation;

import static com.brilerel.aosoperation.VRResUtils.TYPE_CHARSPACE;
import static com.brilerel.aosoperation.VRResUtils.TYPE_COLOR;
import static com.brilerel.aosoperation.VRResUtils.TYPE_DRAWABLE;
import static com.brilerel.aosoperation.VRResUtils.TYPE_FONT;
import static com.brilerel.aosoperation.VRResUtils.TYPE_OBJECT;
import static com.brilerel.aosoperation.VRResUtils.TYPE_OBJECTARRAY;
import static com.brilerel.aosoperation.VRResUtils.TYPE_TEXT;
import static com.brilerel.aosoperation.VRResUtils.TYPE_TEXTSIZE;
import static com.brilerel.aosoperation.VRResUtils.TYPE_VALUE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetManager;

import com.brilerel.aosoperation.VRResUtils.ResID.ID_BOUNDARY_DIALOG;
import com.brilerel.aosoperation.VRResUtils.ResID.ID_LGP_MAIN_SCREEN.IMAGE;
import com.brilerel.aosoperation.VRResUtils.ResID.ID_LGP_MAIN_SCREEN.TEXT;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VRResUtilsTest {
    /**
     * Captured once, before any test replaces it, so restore can put back the real search list.
     */
    private static final String[] SYSTEM_PATHS = ReflectionHelpers.getStaticField(VRResUtils.class, "paths");
    private static final Locale LOCALE = Locale.getDefault();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        // Without this, a later test that expects the bundled values would search temporary files
        // that TemporaryFolder has already deleted.
        ReflectionHelpers.setStaticField(VRResUtils.class, "paths", SYSTEM_PATHS);
        Locale.setDefault(LOCALE);
    }

    /** Writes json to a file, puts it first among the system paths and loads it. */
    private void load(String json) throws IOException {
        loadFrom(write(json));
    }

    private void loadFrom(String... paths) {
        // Replaces the whole array, so only the given paths are searched, in the order given.
        ReflectionHelpers.setStaticField(VRResUtils.class, "paths", paths);
        VRResUtils.loadRes(context);
    }

    private String write(String json) throws IOException {
        File file = folder.newFile();
        // Swapping every apostrophe for a double quote keeps the JSON literals readable, but it
        // also means no test value can contain an apostrophe.
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void loadResReadsTheBundledAsset() {
        // Uses the real paths, so this reads the asset shipped in src/main/assets.
        VRResUtils.loadRes(context);
        assertTrue(VRResUtils.inited);
        assertEquals(1.05f, VRResUtils.getFloatValue("version", TYPE_VALUE), 0f);
        assertEquals("Put on the headset to continue", VRResUtils.getLangString("main_screen_text"));
    }

    /** Opens assets from src/main/assets as streams that give at most 64 bytes a read. */
    @Implements(AssetManager.class)
    public static class ShadowShortReadAssets extends ShadowArscAssetManager14 {
        @Implementation
        protected InputStream open(String fileName) throws IOException {
            // The path is relative to the working directory, so this shadow finds the asset only
            // when tests run from the module root.
            return new FilterInputStream(new FileInputStream("src/main/assets/" + fileName)) {
                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    // Capping each read at 64 bytes means a loader that assumed one read fills its
                    // buffer would get truncated JSON, so inited stays true only if it keeps
                    // reading until end of stream.
                    return super.read(b, off, Math.min(len, 64));
                }
            };
        }
    }

    @Test
    @Config(shadows = ShadowShortReadAssets.class)
    public void loadResReadsTheWholeFileWhenAReadGivesFewerBytes() {
        VRResUtils.loadRes(context);
        assertTrue(VRResUtils.inited);
    }

    @Test
    public void aSystemFileWinsOverTheAssetAndTheFirstPathOverTheSecond() throws IOException {
        String first = write("{'version':1.05,'en':{'t':'first'},'default_lang':{}}");
        String second = write("{'version':1.05,'en':{'t':'second'},'default_lang':{}}");
        loadFrom(first, second);
        assertEquals("first", VRResUtils.getLangString("t"));

        // The ".none" file is never created, so the first path is missing and the loader falls
        // through to the second while still setting inited.
        loadFrom(first + ".none", second);
        assertTrue(VRResUtils.inited);
        assertEquals("second", VRResUtils.getLangString("t"));
    }

    @Test
    public void aVersionBelowOneOhFiveLeavesInitedFalseWhileGettersAnswer() throws IOException {
        // At version 1.04 the file is below the threshold: inited stays false, yet its strings are
        // still served. The next file has no version at all and is treated the same way.
        load("{'version':1.04,'en':{'t':'old'},'default_lang':{}}");
        assertFalse(VRResUtils.inited);
        assertEquals("old", VRResUtils.getLangString("t"));

        load("{'en':{'t':'none'},'default_lang':{}}");
        assertFalse(VRResUtils.inited);
        assertEquals("none", VRResUtils.getLangString("t"));
    }

    @Test
    public void aBadFileOrAMissingLanguageLeavesInitedFalse() throws IOException {
        // Three failure cases: text that does not parse, a file with only fr and no en, and a file
        // without default_lang.
        load("not json");
        assertFalse(VRResUtils.inited);

        load("{'version':1.05,'fr':{},'default_lang':{}}");
        assertFalse(VRResUtils.inited);

        load("{'version':1.05,'en':{}}");
        assertFalse(VRResUtils.inited);
    }

    @Test
    public void theLocaleSelectsItsObjectAndALocaleTheFileLacksReadsEn() throws IOException {
        // With Locale zh_TW the loader picks zh_TW, and with zh_HK it picks zh_HK. zh_CN has no
        // entry of its own, so it falls back to the plain language zh. de_DE has neither a country
        // nor a language entry, so it ends on en, with inited still true.
        String json = "{'version':1.05,'zh_TW':{'t':'TW'},'zh_HK':{'t':'HK'},'zh':{'t':'zh'},"
                + "'en':{'t':'en'},'default_lang':{}}";
        Locale.setDefault(new Locale("zh", "TW"));
        load(json);
        assertEquals("TW", VRResUtils.getLangString("t"));

        Locale.setDefault(new Locale("zh", "HK"));
        load(json);
        assertEquals("HK", VRResUtils.getLangString("t"));

        Locale.setDefault(Locale.CHINA);
        load(json);
        assertEquals("zh", VRResUtils.getLangString("t"));

        Locale.setDefault(Locale.GERMANY);
        load(json);
        assertTrue(VRResUtils.inited);
        assertEquals("en", VRResUtils.getLangString("t"));
    }

    @Test
    public void langGettersReadTheLocaleThenDefaultLang() throws IOException {
        // A key missing from the locale object is looked up in default_lang. getLangInt gives -1
        // for "d", whose only value is a string in default_lang.
        load("{'version':1.05,'en':{'t':'en','n':7},'default_lang':{'t':'default','d':'default'}}");
        assertEquals("en", VRResUtils.getLangString("t"));
        assertEquals("default", VRResUtils.getLangString("d"));
        assertEquals(7, VRResUtils.getLangInt("n"));
        assertEquals(-1, VRResUtils.getLangInt("d"));
    }

    @Test
    public void tableLookups() throws IOException {
        // Colour strings are parsed as hex ARGB, so "FF336699" becomes 0xFF336699. Both a non-hex
        // value ("blue") and a missing key give 0.
        load("{'version':1.05,'en':{},'default_lang':{},'config':{'n':3,'s':'x'},"
                + "'color':{'c':'FF336699','bad':'blue'},'drawable':{'d':'/d.png'}}");
        assertEquals(3, VRResUtils.getConfigInt("n"));
        assertEquals("x", VRResUtils.getConfigString("s"));
        assertEquals(0xFF336699, VRResUtils.getColorRes("c"));
        assertEquals(0, VRResUtils.getColorRes("bad"));
        assertEquals(0, VRResUtils.getColorRes("missing"));
        assertEquals("/d.png", VRResUtils.getDrawableLocation("d"));
    }

    @Test
    public void textSizeAndCharSpaceTakeTheLocaleBeforeConfig() throws IOException {
        // The locale value wins when present: a gives 30 over config's 24, and b gives 5 over 2. c
        // exists only under config, so it gives 20 and 1.
        load("{'version':1.05,'en':{'a':30,'b':5},'default_lang':{},"
                + "'config':{'text_size':{'a':24,'c':20},'char_space':{'b':2,'c':1}}}");
        assertEquals(30, VRResUtils.getTextSize("a"));
        assertEquals(20, VRResUtils.getTextSize("c"));
        assertEquals(5, VRResUtils.getCharSpace("b"));
        assertEquals(1, VRResUtils.getCharSpace("c"));
    }

    @Test
    public void getStringValueResolvesEachTypeThroughItsTable() {
        // TYPE_VALUE returns the raw entry stored under an id, so TEXT.ID_TEXTSIZE gives
        // "main_text". The other types resolve that entry through their own table. An unknown id
        // gives null.
        VRResUtils.loadRes(context);
        assertEquals("Put on the headset to continue", VRResUtils.getStringValue(TEXT.ID_TEXT, TYPE_TEXT));
        assertEquals("FFFFFFFF", VRResUtils.getStringValue(TEXT.ID_TEXTCOLOR, TYPE_COLOR));
        assertEquals("500", VRResUtils.getStringValue(TEXT.ID_TEXTFONT, TYPE_FONT));
        assertEquals("/system/etc/pvr/main_image.png", VRResUtils.getStringValue(IMAGE.ID_DRAWABLE, TYPE_DRAWABLE));
        assertEquals("main_text", VRResUtils.getStringValue(TEXT.ID_TEXTSIZE, TYPE_VALUE));
        assertNull(VRResUtils.getStringValue(TEXT.ID_TEXT + "_none", TYPE_TEXT));
        assertEquals("1.05", VRResUtils.getStringValue("version", TYPE_VALUE));
    }

    @Test
    public void getIntValueResolvesEachTypeThroughItsTable() {
        // The same id resolves to 24 as a text size and 2 as a char space. A text id read as an
        // int gives 0, and so does an unknown id.
        VRResUtils.loadRes(context);
        assertEquals(24, VRResUtils.getIntValue(TEXT.ID_TEXTSIZE, TYPE_TEXTSIZE));
        assertEquals(2, VRResUtils.getIntValue(TEXT.ID_TEXTSIZE, TYPE_CHARSPACE));
        assertEquals(0xFFFFFFFF, VRResUtils.getIntValue(TEXT.ID_TEXTCOLOR, TYPE_COLOR));
        assertEquals(500, VRResUtils.getIntValue(TEXT.ID_TEXTFONT, TYPE_FONT));
        assertEquals(480, VRResUtils.getIntValue(TEXT.ID_WIDTH, TYPE_VALUE));
        assertEquals(0, VRResUtils.getIntValue(TEXT.ID_TEXT, TYPE_TEXT));
        assertEquals(0, VRResUtils.getIntValue(TEXT.ID_WIDTH + "_none", TYPE_VALUE));
    }

    @Test
    public void getObjectArrayGivesJsonTextForObjectsAndArraysOnly() throws IOException {
        // Only object and array types produce JSON text; asking for TYPE_VALUE gives null. A
        // dotted key such as "config.list" reaches a nested array.
        VRResUtils.loadRes(context);
        assertEquals("{\"width\":640,\"height\":360}", VRResUtils.getObjectArray(ID_BOUNDARY_DIALOG.PREFIX, TYPE_OBJECT));
        assertNull(VRResUtils.getObjectArray(ID_BOUNDARY_DIALOG.PREFIX, TYPE_VALUE));

        load("{'version':1.05,'en':{},'default_lang':{},'config':{'list':[{'a':1},{'a':2}]}}");
        assertEquals("[{\"a\":1},{\"a\":2}]", VRResUtils.getObjectArray("config.list", TYPE_OBJECTARRAY));
    }

    @Test
    public void onConfigChangedReselectsTheLocaleAndKeepsDefaultLang() throws IOException {
        // After the default locale is switched to FRANCE, onConfigChanged picks fr for locale
        // keys, while keys found only in default_lang still resolve.
        load("{'version':1.05,'en':{'t':'en'},'fr':{'t':'fr'},'default_lang':{'d':'default'}}");
        Locale.setDefault(Locale.FRANCE);
        VRResUtils.onConfigChanged(context);
        assertEquals("fr", VRResUtils.getLangString("t"));
        assertEquals("default", VRResUtils.getLangString("d"));
    }

    @Test
    public void onConfigChangedWithNothingLoadedLoadsTheFile() {
        // With nothing loaded and inited false, onConfigChanged performs a full load from the
        // restored paths, so the bundled width of 480 comes back.
        ReflectionHelpers.setStaticField(VRResUtils.class, "resObject", null);
        VRResUtils.inited = false;
        VRResUtils.onConfigChanged(context);
        assertTrue(VRResUtils.inited);
        assertEquals(480, VRResUtils.getIntValue(TEXT.ID_WIDTH, TYPE_VALUE));
    }
}
