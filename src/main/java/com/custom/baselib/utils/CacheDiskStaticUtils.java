/*
 * Stores strings and Serializable objects under files/cacheUtils, one file per key. Each file is
 * named by a type prefix plus the key's MD5 hash. Strings use the s prefix and objects the o
 * prefix, so one key can hold one of each, and remove deletes both. Write errors are printed and
 * dropped. Read errors return the default value or null.
 */
package com.custom.baselib.utils;

import com.custom.baselib.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * 磁盘缓存（应用 files 目录下，一个键一个文件）
 */
public class CacheDiskStaticUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static File file(String key, String type) {
        File dir = new File(BaseApplication.baseApp.getFilesDir(), "cacheUtils");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Hashing turns any key into a valid file name of fixed length; for example, a string key
        // becomes s_ followed by 32 hex characters.
        return new File(dir, type + "_" + MD5Utils.INSTANCE.encode(key));
    }

    /**
     * Java picks this overload over the Serializable one for String arguments, so strings always
     * go to the s file.
     */
    public static void put(String key, String value) {
        try (FileOutputStream out = new FileOutputStream(file(key, "s"))) {
            out.write(value.getBytes(UTF8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key, "o")))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        File f = file(key, "s");
        if (!f.exists()) {
            return defaultValue;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            // The loop repeats because read may return fewer bytes than asked for. If the file
            // ends early, only the bytes already read are decoded.
            byte[] bytes = new byte[(int) f.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(bytes, 0, read, UTF8);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static Object getSerializable(String key) {
        File f = file(key, "o");
        if (!f.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static void remove(String key) {
        file(key, "s").delete();
        file(key, "o").delete();
    }
}
