/*
 * Loads the bundled resource file through a Robolectric application context, then prints each
 * ResID constant next to the value its type-specific getter resolves. loadRes must run first
 * because every getter reads what it loaded. Colours go through printColor, which shows both the
 * stored string and the parsed integer, and the font id is likewise printed both ways. The output
 * lets you check ids against their table entries by eye.
 */
package com.brilerel.aosoperation;

import static com.brilerel.aosoperation.VRResUtils.TYPE_COLOR;
import static com.brilerel.aosoperation.VRResUtils.TYPE_DRAWABLE;
import static com.brilerel.aosoperation.VRResUtils.TYPE_FONT;
import static com.brilerel.aosoperation.VRResUtils.TYPE_OBJECT;
import static com.brilerel.aosoperation.VRResUtils.TYPE_TEXT;
import static com.brilerel.aosoperation.VRResUtils.TYPE_TEXTSIZE;
import static com.brilerel.aosoperation.VRResUtils.TYPE_VALUE;

import com.brilerel.aosoperation.VRResUtils.ResID.ID_BOUNDARY_DIALOG;
import com.brilerel.aosoperation.VRResUtils.ResID.ID_LGP_MAIN_SCREEN;
import com.brilerel.aosoperation.VRResUtils.ResID.ID_LGP_MAIN_SCREEN.IMAGE;
import com.brilerel.aosoperation.VRResUtils.ResID.ID_LGP_MAIN_SCREEN.TEXT;
import com.brilerel.aosoperation.VRResUtils.ResID.ID_LGP_PERMISSION_TOAST;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: Robolectric stands in for the Android host and hands in the Context; this loads
 * res.json as a caller would and prints what every ResID id resolves to. Run it with
 * mvn -B -q test -Dtest=VRResUtilsExample
 */
@RunWith(RobolectricTestRunner.class)
public class VRResUtilsExample {

    @Test
    public void printEveryId() {
        VRResUtils.loadRes(RuntimeEnvironment.getApplication());
        // inited alone does not show whether lookups work: the tests show that getters still
        // answer when a file loads but inited stays false.
        System.out.println("inited = " + VRResUtils.inited);

        System.out.println(ID_LGP_MAIN_SCREEN.ID_TYPE + " = " + VRResUtils.getIntValue(ID_LGP_MAIN_SCREEN.ID_TYPE, TYPE_VALUE));
        System.out.println(IMAGE.ID_DRAWABLE + " = " + VRResUtils.getStringValue(IMAGE.ID_DRAWABLE, TYPE_DRAWABLE));
        System.out.println(TEXT.ID_TEXT + " = " + VRResUtils.getStringValue(TEXT.ID_TEXT, TYPE_TEXT));
        System.out.println(TEXT.ID_WIDTH + " = " + VRResUtils.getIntValue(TEXT.ID_WIDTH, TYPE_VALUE));
        System.out.println(TEXT.ID_HEIHGT + " = " + VRResUtils.getIntValue(TEXT.ID_HEIHGT, TYPE_VALUE));
        printColor(TEXT.ID_TEXTCOLOR);
        System.out.println(TEXT.ID_TEXTSIZE + " = " + VRResUtils.getIntValue(TEXT.ID_TEXTSIZE, TYPE_TEXTSIZE));
        // The font entry is read as both string and int; with the bundled file these come out as
        // "500" and 500.
        System.out.println(TEXT.ID_TEXTFONT + " = " + VRResUtils.getStringValue(TEXT.ID_TEXTFONT, TYPE_FONT)
                + " / " + VRResUtils.getIntValue(TEXT.ID_TEXTFONT, TYPE_FONT));
        System.out.println(TEXT.ID_DRAWABLE + " = " + VRResUtils.getStringValue(TEXT.ID_DRAWABLE, TYPE_DRAWABLE));
        printColor(TEXT.ID_BACKGROUND);

        System.out.println(ID_LGP_PERMISSION_TOAST.ID_ENABLE + " = " + VRResUtils.getIntValue(ID_LGP_PERMISSION_TOAST.ID_ENABLE, TYPE_VALUE));
        System.out.println(ID_LGP_PERMISSION_TOAST.ID_TEXT + " = " + VRResUtils.getStringValue(ID_LGP_PERMISSION_TOAST.ID_TEXT, TYPE_TEXT));
        System.out.println(ID_LGP_PERMISSION_TOAST.ID_TEXTSIZE + " = " + VRResUtils.getIntValue(ID_LGP_PERMISSION_TOAST.ID_TEXTSIZE, TYPE_TEXTSIZE));
        printColor(ID_LGP_PERMISSION_TOAST.ID_TEXTCOLOR);
        printColor(ID_LGP_PERMISSION_TOAST.ID_BACKGROUND);

        // getObjectArray gives the JSON text of the object stored under the prefix, here
        // {"width":640,"height":360}, rather than a single field.
        System.out.println(ID_BOUNDARY_DIALOG.PREFIX + " = " + VRResUtils.getObjectArray(ID_BOUNDARY_DIALOG.PREFIX, TYPE_OBJECT));
    }

    /**
     * Integer.toHexString prints the two's-complement bits, so an opaque white colour that is -1
     * as an int shows as ffffffff instead of a negative number.
     */
    private static void printColor(String id) {
        System.out.println(id + " = " + VRResUtils.getStringValue(id, TYPE_COLOR)
                + " / 0x" + Integer.toHexString(VRResUtils.getIntValue(id, TYPE_COLOR)));
    }
}
