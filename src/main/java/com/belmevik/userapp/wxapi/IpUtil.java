/*
 * Static helpers for building a payment request: the device's IPv4 address, an uppercase MD5
 * signature over ordered parameters plus a key, a timestamp-based order number, and a random
 * alphanumeric nonce. The methods share no state apart from the character pool.
 */
package com.belmevik.userapp.wxapi;

import android.content.Context;
import android.support.v4.util.Pair;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 微信支付用到的工具：本机IP、签名、订单号、随机串
 */
public class IpUtil {
    /**
     * Pool of 62 letters and digits that getRandomString picks from.
     */
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * First IPv4 address of an interface that is up and not loopback (Wi-Fi or mobile data).
     * "127.0.0.1" when there is none.
     */
    public static String getLocalIP(Context context) {
        try {
            // If getNetworkInterfaces returns null, Collections.list throws a
            // NullPointerException; the catch turns that into the loopback fallback.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Keeps only 4-byte (IPv4) addresses and skips 16-byte IPv6 ones. The first
                    // match in enumeration order is returned.
                    if (address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }

    /**
     * 微信签名：按列表顺序（调用者已按参数名 ASCII 排序）拼成 k1=v1&k2=v2&key=KEY，
     * MD5 后转大写。
     */
    public static String getSignStr(List<Pair<String, String>> params, String key) {
        StringBuilder sb = new StringBuilder();
        // Values are neither escaped nor sorted here, and the trailing & puts key last. For
        // example, pairs (a,1),(b,2) with key K sign "a=1&b=2&key=K".
        for (Pair<String, String> pair : params) {
            sb.append(pair.first).append('=').append(pair.second).append('&');
        }
        sb.append("key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            // BigInteger with signum 1 reads the digest as positive. %032x restores the leading
            // zeros BigInteger drops, so the result is always 32 hex characters. Locale.US keeps
            // the uppercasing independent of the device language.
            return String.format("%032x", new BigInteger(1, digest)).toUpperCase(Locale.US);
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
            // A failure yields an empty signature rather than an exception.
            return "";
        }
    }

    /**
     * 订单号：当前时间 yyyyMMddHHmmss 后接 randomLen 位随机数字
     */
    public static String getTimeNum(int randomLen) {
        // 14 digits of local time. randomLen 4 gives 18 characters, and 0 or less gives only the
        // timestamp. Calls within the same second share the prefix.
        StringBuilder sb = new StringBuilder(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        Random random = new Random();
        for (int i = 0; i < randomLen; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * 随机字符串（字母和数字），用作 nonce_str
     */
    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        // Length 0 or less returns an empty string.
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }
}
