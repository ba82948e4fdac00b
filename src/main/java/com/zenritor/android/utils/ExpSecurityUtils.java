package com.zenritor.android.utils;

import com.zenritor.android.core.ExperienceSDK;
import com.zenritor.android.model.UserInfo;

import java.nio.charset.Charset;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ExpSecurityUtils {

    private static final String HMAC_ALGORITHM = "HmacSHA256";

    /**
     * Signs the user's email and external account id, together with the current time in seconds,
     * with the SDK's SSO signing key. The token is "<seconds>:<hex signature>"; the server reads
     * the email and account id from their own headers and checks the signature against them.
     * Returns "" when the key, the email or the account id is missing.
     */
    public static String generateSsoToken(UserInfo userInfo) {
        String key = ExperienceSDK.getSsoSigningKey();
        if (userInfo == null || isEmpty(key) || isEmpty(userInfo.getEmail()) || isEmpty(userInfo.getUserAccountId())) {
            return "";
        }

        long timestamp = System.currentTimeMillis() / 1000L;
        String payload = userInfo.getEmail().toLowerCase(Locale.US) + ":" + userInfo.getUserAccountId() + ":" + timestamp;

        try {
            Charset utf8 = Charset.forName("UTF-8");
            Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes(utf8), HMAC_ALGORITHM));
            byte[] signature = mac.doFinal(payload.getBytes(utf8));
            return timestamp + ":" + toHex(signature);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
