/*
 * Wraps one private SharedPreferences file, storing plain values by their runtime type and
 * Serializable objects as Base64 text of their Java serialization. put and get test the type in
 * the same order, Integer then Boolean then String, so a value has to be read back with a default
 * of the type it was saved as. Every write uses apply: the in-memory copy changes at once and the
 * disk write happens in the background, so the caller gets no write errors.
 */
package cn.draritro.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences工具类，两层SDK共用一个文件
 */
public class SPUtils {

    /** 保存的文件名 */
    private static final String FILE_NAME = "kkk_tools_sp";

    private SPUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Each call opens the same named file, and MODE_PRIVATE limits it to this app's uid.
     */
    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，按值的类型（Integer、Boolean、其他按String）保存
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            // Any other type, such as a Long or Float, is stored as its toString text. A null
            // value passes null to putString, which SharedPreferences treats as removing the key.
            editor.putString(key, object == null ? null : object.toString());
        }
        editor.apply();
    }

    /**
     * 读取数据，返回值与默认值同类型
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        // With a default that is neither Integer nor Boolean, the default is cast to String, so a
        // Long default throws ClassCastException. Reading a key that holds an int or boolean as a
        // string also throws.
        return sp.getString(key, (String) defaultObject);
    }

    /**
     * 保存对象，对象须实现Serializable，序列化后以Base64字符串保存
     */
    public static void putBean(Context context, String key, Object bean) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(bean);
            oos.close();
            // NO_WRAP keeps the Base64 on one line, matching the flag getBean decodes with. A bean
            // that is not Serializable throws inside writeObject; that is only logged and the key
            // is left as it was.
            getSp(context).edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * 读取对象，没有保存过时返回null
     */
    public static Object getBean(Context context, String key) {
        String str = getSp(context).getString(key, null);
        if (str == null) {
            return null;
        }
        try {
            // Any decoding or class-loading failure is logged and gives null, the same result as a
            // missing key.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            Object bean = ois.readObject();
            ois.close();
            return bean;
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }
}
