/*
 * Reads a JSON resource file into static state and answers lookups by dotted id. loadRes must run
 * first: it takes the first existing system path, else the bundled asset, then parses it and picks
 * the locale object and the "default_lang" object. It clears inited when reading or parsing fails
 * or the file's "version" is below the minimum. The getters walk a dotted id through nested
 * objects, then resolve the leaf by type, often as a key into the "color", "font", "drawable" or
 * locale tables. Lookup failures are caught and logged, and the getter returns its default (null,
 * 0 or -1).
 */
package com.brilerel.aosoperation;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONObject;

/**
 * All members are static, so one loaded resource tree is shared by every caller in the process.
 */
public class VRResUtils {
    public static final String TAG = "VRResUtils";

    /**
     * These codes choose how a leaf is resolved. Each getter handles only some of them:
     * TYPE_TEXTSIZE is rejected for strings, and TYPE_TEXT and TYPE_DRAWABLE fall to the default
     * case for ints.
     */
    public static final int TYPE_TEXTSIZE = 0;
    public static final int TYPE_COLOR = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_FONT = 3;
    public static final int TYPE_VALUE = 4;
    public static final int TYPE_DRAWABLE = 5;
    public static final int TYPE_OBJECT = 6;
    public static final int TYPE_OBJECTARRAY = 7;
    public static final int TYPE_CHARSPACE = 8;

    public static Context context;
    private static final String fileName = "res.json";
    /**
     * Minimum file version: loadRes clears inited when the top-level "version" reads lower, e.g.
     * 1.04 < 1.05.
     */
    private static final float version = 1.05f;
    private static JSONObject resObject;
    /**
     * Searched in order; the first path that exists is used, and the asset "res.json" is read only
     * when none does.
     */
    private static String[] paths = {"/data/misc/pxr/canary/config/res.json", "/system/etc/pvr/res.json"};
    public static final String PERMISSIONS_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";

    /**
     * True only after a successful parse, both language objects being found, and the version check
     * passing.
     */
    public static boolean inited = false;
    /**
     * Cached object for the current locale; onConfigChanged replaces it, and the lang getters load
     * it lazily while it is null.
     */
    private static JSONObject langObject = null;
    private static JSONObject defaultLangObject = null;

    /**
     * Leaf key suffixes, joined with the ResID prefixes to form full dotted ids.
     */
    public static String ID_ENABLE = "enable";
    public static String ID_TEXT = "text";
    public static String ID_WIDTH = "width";
    public static String ID_HEIGHT = "height";
    public static String ID_TEXTCOLOR = "text_color";
    public static String ID_TEXTSIZE = "text_size";
    public static String ID_TEXTFONT = "text_font";
    public static String ID_BACKGROUND = "background_color";
    public static String ID_DRAWABLE = "drawable";

    /**
     * Dotted ids for getStringValue and getIntValue. For example, TEXT.ID_TEXT is
     * "config.lg_phone_main_screen.text.text", which is walked as config → lg_phone_main_screen →
     * text, with leaf key "text".
     */
    public static class ResID {

        public static class ID_LGP_MAIN_SCREEN {
            private static String PREFIX = "config.lg_phone_main_screen.";

            public static String ID_TYPE = PREFIX + "type";

            public static class IMAGE {
                /**
                 * The nested PREFIX hides the outer one inside this class, so the outer private
                 * PREFIX must be qualified; nested classes may read it.
                 */
                public static String PREFIX =  ID_LGP_MAIN_SCREEN.PREFIX + "image.";
                public static String ID_DRAWABLE = PREFIX + VRResUtils.ID_DRAWABLE;
            }

            public static class TEXT {
                public static String PREFIX =  ID_LGP_MAIN_SCREEN.PREFIX + "text.";
                public static String ID_TEXT = PREFIX + VRResUtils.ID_TEXT;
                public static String ID_WIDTH = PREFIX + VRResUtils.ID_WIDTH;
                public static String ID_HEIHGT = PREFIX + VRResUtils.ID_HEIGHT;
                public static String ID_TEXTCOLOR = PREFIX + VRResUtils.ID_TEXTCOLOR;
                public static String ID_TEXTSIZE = PREFIX + VRResUtils.ID_TEXTSIZE;
                public static String ID_TEXTFONT = PREFIX + VRResUtils.ID_TEXTFONT;
                public static String ID_DRAWABLE = PREFIX + VRResUtils.ID_DRAWABLE;
                public static String ID_BACKGROUND = PREFIX + VRResUtils.ID_BACKGROUND;
            }
        }

        /**
         * Only a prefix is defined here; callers append their own leaf keys.
         */
        public static class ID_BOUNDARY_DIALOG{
            public static String PREFIX = "config.boundary_dialog.";
        }

        public static class ID_LGP_PERMISSION_TOAST{
            public static String PREFIX = "config.lg_hmd_permission_toast.";

            public static String ID_ENABLE = PREFIX + VRResUtils.ID_ENABLE;
            public static String ID_TEXT = PREFIX + VRResUtils.ID_TEXT;
            public static String ID_TEXTSIZE = PREFIX + VRResUtils.ID_TEXTSIZE;
            public static String ID_TEXTCOLOR = PREFIX + VRResUtils.ID_TEXTCOLOR;
            public static String ID_BACKGROUND = PREFIX + VRResUtils.ID_BACKGROUND;
        }
    }

    public static void loadRes(Context mContext){
        context = mContext;
        // Use the first existing system config file, otherwise the bundled asset.
        String p = fileName;
        InputStream is;
        boolean readError = false;

        try {
            // i is declared outside the loop so that i == paths.length afterwards means no system
            // file exists.
            int i = 0;
            for (; i < paths.length; i++){
                if(fileExist(paths[i])){
                    p = paths[i];
                    break;
                }
            }
            Log.d(TAG, "sdPath " + p);
            if (i == paths.length)
                is = mContext.getAssets().open(p);
            else
                is = new FileInputStream(p);

            // The buffer is sized from available(), and the read loop below fills at most that
            // many bytes.
            int length = is.available();
            Log.d(TAG, "size = " + length);
            byte[]  buffer = new byte[length];
            try{
                // One read may return fewer bytes than asked for, so read until the buffer is full.
                int off = 0, n;
                // read returns -1 at end of stream, so the > 0 test also ends the loop if the
                // stream holds fewer bytes than length.
                while (off < length && (n = is.read(buffer, off, length - off)) > 0)
                    off += n;
            }catch (IOException e) {
                e.printStackTrace();
                readError = true;
            }finally{
                if(is != null){
                    is.close();
                }
            }

            // On a read failure nothing is parsed, and any earlier resObject and language objects
            // stay as they were.
            if(readError) {
                inited = false;
                return;
            }

            String res = new String(buffer,"utf-8");
            // Malformed text throws JSONException, which the outer catch turns into inited =
            // false. resObject is assigned only after a successful parse.
            resObject = new JSONObject(res);

            // Called after resObject is set, so a locale with no object in the file falls back to
            // "en".
            String localex = generateLangID();
            Log.d(TAG, "locale = " + localex);
            // getJSONObject throws if the locale or "default_lang" key is missing. inited then
            // stays false, but resObject is already loaded and the config getters still work.
            langObject = resObject.getJSONObject(localex);
            defaultLangObject = resObject.getJSONObject("default_lang");
            // inited is set before the version read, and getFloatValue needs only resObject. A
            // missing "version" reads as 0.0f, which also clears inited.
            inited = true;

            float ver = VRResUtils.getFloatValue("version", VRResUtils.TYPE_VALUE);
            Log.d(TAG, "res file version = " + ver);
            if (ver < version) {
                inited = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            inited = false;
        }
    }

    /**
     * Returns false on any exception thrown while checking, such as a SecurityException, as well
     * as when the file is absent.
     */
    private static boolean fileExist(String fPath) {
        try {
            File file = new File(fPath);
            if (file.exists())
                return true;
        } catch (Exception e) {
            Log.d(TAG, "" + e.toString());
        }
        return false;
    }

    /**
     * Maps the default locale to a key of the file. "zh" with country TW or HK becomes "zh_TW" or
     * "zh_HK", while other languages keep their bare code. Once resObject is loaded, a key it
     * lacks becomes "en": zh-HK gives "zh_HK", and then "en" if the file has no "zh_HK" object.
     */
    private static String generateLangID (){
        String locale = Locale.getDefault().getLanguage();
        if(locale.equals("zh")){
            if(Locale.getDefault().getCountry().equals("TW")){
                locale = "zh_TW";
            }
            if(Locale.getDefault().getCountry().equals("HK")){
                locale="zh_HK";
            }
        }

        if(resObject != null) {
            if(!resObject.has(locale)){
                locale = "en";
            }
        }

        return locale;
    }

    /**
     * Looks up the current locale first, then default_lang. If neither holds id, getString throws
     * and null is returned. With nothing loaded, the NullPointerException is caught and null is
     * returned too.
     */
    public static String getLangString (String id) {
        String res = null;
        String localex = generateLangID();

        if (localex == null)
            return res;

        try {
            // Lazy load for when loadRes stopped before setting langObject.
            if (langObject == null) {
                langObject = resObject.getJSONObject(localex);
            }
            if (langObject != null && langObject.has(id)) {
                res = langObject.getString(id);
            }
            else {
                res = defaultLangObject.getString(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Unlike getLangString, there is no default_lang fallback. -1 means absent and cannot be told
     * apart from a stored -1.
     */
    public static int getLangInt (String id) {
        int res = -1;
        try {
            if (langObject == null) {
                String localex = generateLangID();
                langObject = resObject.getJSONObject(localex);
            }
            if (langObject.has(id)) {
                res = langObject.getInt(id);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
        return res;
    }

    /**
     * Reads the top-level "config" object; it returns 0 when the object or key is missing or the
     * value is not an int.
     */
    public static int getConfigInt(String id){
        int value = 0;
        if(resObject != null) {
            try {
                JSONObject configObject = resObject.getJSONObject("config");
                value = configObject.getInt(id);

            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return value;
    }

    public static String getConfigString(String id){
        String value = null;
        if(resObject != null) {
            try {
                JSONObject configObject = resObject.getJSONObject("config");
                value = configObject.getString(id);

            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Parses a hex string from the "color" table, and any parse error yields 0. On API 26+ all
     * eight digits are kept: "FF0000FF" gives 0xFF0000FF, the signed int -16776961. Below that,
     * only the last six are parsed, so "FF0000FF" becomes "0000FF", which is 255, with alpha 0.
     */
    public static int getColorRes(String id){
        int value = 0;
        if(resObject != null) {
            try{
                JSONObject colorObject = resObject.getJSONObject("color");
                String str = colorObject.getString(id);
                String values ;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    value = Integer.parseUnsignedInt(str, 16);
                } else {
                    if (str.length() >= 6) {
                        values = str.substring(str.length() - 6, str.length());
                    } else {
                        values = str;
                    }
                    value = Integer.parseInt(values, 16);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return value;
    }

    public static String getDrawableLocation(String id){
        String value = null;
        if(resObject != null){
            try {
                JSONObject drawObject = resObject.getJSONObject("drawable");
                value = drawObject.getString(id);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Per-locale char space override, read the same way as getLangInt; -1 means the locale object
     * has none.
     */
    private static int getLangCharSpace(String id){
        int res = -1;
        try {
            if (langObject == null) {
                String localex = generateLangID();
                langObject = resObject.getJSONObject(localex);
            }
            if (langObject.has(id)) {
                res = langObject.getInt(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Per-locale text size override; -1 means the locale object has none, and getTextSize then
     * falls back to config.
     */
    private static int getLangTextSize(String id) {
        int res = -1;
        try {
            if (langObject == null) {
                String localex = generateLangID();
                langObject = resObject.getJSONObject(localex);
            }
            if (langObject.has(id)) {
                res = langObject.getInt(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Locale override first, then config.text_size. For example, "title" → 30 if the locale object
     * holds "title": 30. If neither table has it, the exception is caught and -1 is returned.
     */
    public static int getTextSize(String id){
        int value = getLangTextSize(id);
        try{
            if (value == -1) {
                JSONObject sizeObject = resObject.getJSONObject("config").getJSONObject("text_size");
                value = sizeObject.getInt(id);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Same two-step lookup as getTextSize, with config.char_space as the fallback table.
     */
    public static int getCharSpace(String id){
        int value = getLangCharSpace(id);
        try {
            if (value == -1) {
                JSONObject sizeObject = resObject.getJSONObject("config").getJSONObject("char_space");
                value = sizeObject.getInt(id);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    private static String[] getConfigId(String id){
        Log.d(TAG, "id = " + id);
        // The dot is escaped because split takes a regex. "version" yields a single segment, so
        // callers read it straight from the root.
        return id.split("\\.");
    }

    /**
     * The leaf's string is usually a key into another table. If the color or font lookup throws,
     * the raw leaf string is returned, whereas TEXT and DRAWABLE return null when unresolved.
     * TYPE_VALUE and the types that reach the default case return the raw string.
     */
    private static String getStringValueInternal(JSONObject object, String key, int type){
        String value = null;
        try{
            if(object.has(key)){
                value = object.getString(key);
                switch(type){
                    case TYPE_TEXTSIZE:
                        Log.d(TAG, "invalid type 0");
                        break;
                    case TYPE_COLOR:
                        value = resObject.getJSONObject("color").getString(value);
                        break;
                    case TYPE_TEXT:
                        value = getLangString(value);
                        break;
                    case TYPE_FONT:
                        value = resObject.getJSONObject("font").getString(value);
                        break;
                    case TYPE_VALUE:
                        break;
                    case TYPE_DRAWABLE:
                        value = getDrawableLocation(value);
                        break;
                    default:
                        Log.d(TAG, "invalid type 0");
                        break;
                }
            } else{
                Log.d(TAG, "invalid id " + key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    /**
     * TEXTSIZE, CHARSPACE and COLOR treat the leaf as a name and resolve it through their tables,
     * while FONT reads an int from the "font" table. Only VALUE reads the leaf as an int itself;
     * other types give 0.
     */
    private static int getIntValueInternal(JSONObject object, String key, int type){
        int value = 0;
        try{
            if(object.has(key)){
                switch(type){
                    case TYPE_TEXTSIZE:
                        value = VRResUtils.getTextSize(object.getString(key));
                        break;
                    case TYPE_COLOR:
                        value = VRResUtils.getColorRes(object.getString(key));
                        break;
                    case TYPE_FONT:
                        value = resObject.getJSONObject("font").getInt(object.getString(key));
                        break;
                    case TYPE_VALUE:
                        value = object.getInt(key);
                        break;
                    case TYPE_CHARSPACE:
                        value = VRResUtils.getCharSpace(object.getString(key));
                        break;
                    default:
                        Log.d(TAG, "invalid type " + type);
                        break;
                }
            } else{
                Log.d(TAG, "invalid id " + key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Walks every segment but the last as a nested object. A missing level throws and yields null,
     * and so does a resObject that is still null.
     */
    public static String getStringValue (String id, int type){
        String[] ids = VRResUtils.getConfigId(id);
        String value = null;
        JSONObject _resObject = null;
        try{
            if(resObject != null) {
                _resObject = resObject;
                for (int i = 0; i < ids.length - 1; i++) {
                    _resObject = _resObject.getJSONObject(ids[i]);
                }
                value = VRResUtils.getStringValueInternal(_resObject, ids[ids.length - 1], type);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Same walk as getStringValue, returning 0 when any level or the leaf cannot be resolved.
     */
    public static int getIntValue (String id, int type){
        String[] ids = VRResUtils.getConfigId(id);
        int value = 0;
        JSONObject _resObject = null;
        try{
            if(resObject != null) {
                _resObject = resObject;
                for (int i = 0; i < ids.length - 1; i++) {
                    _resObject = _resObject.getJSONObject(ids[i]);
                }
                value = VRResUtils.getIntValueInternal(_resObject, ids[ids.length - 1], type);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    /**
     * type is ignored here: the leaf is read as a double and narrowed to float. loadRes uses this
     * for the root "version" key.
     */
    public static float getFloatValue (String id, int type){
        String[] ids = VRResUtils.getConfigId(id);
        float value = 0.0f;
        JSONObject _resObject = null;
        try{
            if(resObject != null) {
                _resObject = resObject;
                for (int i = 0; i < ids.length - 1; i++) {
                    _resObject = _resObject.getJSONObject(ids[i]);
                }
                if(_resObject.has(ids[ids.length - 1])){
                    value = (float)_resObject.getDouble(ids[ids.length - 1]);
                } else {
                    Log.d(TAG, "invalid id " + id);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns the JSON text of an array or object leaf. Any type other than TYPE_OBJECTARRAY or
     * TYPE_OBJECT gives null.
     */
    public static String getObjectArray (String id, int type){
        Log.i(TAG, "getObjectArray " + " " + id);
        String[] ids = VRResUtils.getConfigId(id);
        String value = null;
        JSONObject _resObject = null;
        try{
            if(resObject != null) {
                _resObject = resObject;
                for (int i = 0; i < ids.length - 1; i++) {
                    _resObject = _resObject.getJSONObject(ids[i]);
                }
                if(_resObject.has(ids[ids.length - 1])){
                    if(type == TYPE_OBJECTARRAY){
                        value = _resObject.getJSONArray(ids[ids.length - 1]).toString();
                    } else if(type == TYPE_OBJECT){
                        value = _resObject.getJSONObject(ids[ids.length - 1]).toString();
                    }
                } else {
                    Log.d(TAG, "invalid id " + id);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    /**
     * When already loaded, only langObject is re-selected for the new locale, and
     * defaultLangObject is kept. If that lookup throws, the old langObject stays. When nothing is
     * loaded, the whole load is retried.
     */
    public static void onConfigChanged(Context mContext){
        try {
            if (resObject != null) {
                String localex = generateLangID();
                Log.d(TAG, "localex = " + localex);
                langObject = resObject.getJSONObject(localex);
            } else {
                VRResUtils.loadRes(mContext);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
