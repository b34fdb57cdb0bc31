package com.renvitec.doctor.mvvm.comment.config;

/**
 * The wallet's pay token, kept until the expiry time the server gave with it.
 */
public class PayTokenCache {
    private static String token;
    /** Milliseconds since 1970-01-01 UTC. */
    private static long expiredDateTime;

    /**
     * @return the token, or null when none is kept or it has expired
     */
    public static synchronized String get() {
        if (token != null && System.currentTimeMillis() < expiredDateTime) {
            return token;
        }
        return null;
    }

    public static synchronized void save(String token, long expiredDateTime) {
        PayTokenCache.token = token;
        PayTokenCache.expiredDateTime = expiredDateTime;
    }

    public static synchronized void clear() {
        token = null;
        expiredDateTime = 0;
    }
}
