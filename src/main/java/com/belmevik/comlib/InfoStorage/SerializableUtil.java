/*
 * Round-trips a List through Java serialization and Base64 text; string2List reverses list2String
 * and must decode with the same Base64 flag.
 */
package com.belmevik.comlib.InfoStorage;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 列表与字符串互转：Java 序列化后再 Base64，便于存进 SharedPreferences
 */
public class SerializableUtil {

    public static String list2String(List<?> list) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(list);
        // Closing flushes the stream's buffered data into bos; reading the bytes before that could
        // miss the end of the object.
        oos.close();
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * 找不到列表中对象的类时返回 null
     */
    public static List string2List(String str) throws IOException {
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
        // The finally block closes the stream on both the normal return and the null return.
        try {
            return (List) ois.readObject();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            ois.close();
        }
    }
}
