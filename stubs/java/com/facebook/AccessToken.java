// Stand-in for the Facebook SDK's access token (the service can't be reached here): a signed-in
// user, the permissions granted and an expiry; the token string is a digest of them.
package com.facebook;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The token string is a SHA-256 hex digest of the user, name, permissions and expiry, not one
 * Facebook issues, and the current token is just a static field.
 */
public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;
    private final String name;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String userId, String name, Collection<String> permissions, Date expires) {
        this.userId = userId;
        this.name = name;
        this.permissions = new HashSet<>(permissions);
        this.expires = expires;
        this.token = digest(userId + "|" + name + "|" + this.permissions + "|" + expires.getTime());
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return !expires.after(new Date());
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + " user:" + userId + " permissions:" + permissions + "}";
    }

    static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
