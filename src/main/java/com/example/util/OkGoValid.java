/*
 * Decides whether the installed package carries an expected signing certificate. It reads the
 * certificates through PackageManager, hashes each one with SHA-256, writes the digest as hex and
 * compares it case-insensitively with a stored hex digest. Any exception while reading or hashing
 * ends in false, so true only ever comes from a positive match.
 */
package com.example.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;

/**
 * App-signature check: the app counts as the original only when one of its signing certificates
 * has the SHA-256 digest of the original signing key. That digest belongs to the original key,
 * which this project does not have; none is made, so no certificate matches and the check fails.
 */
public class OkGoValid {

    /** SHA-256 of the original signing certificate (hex). The original key is not part of this project. */
    private static final String ORIGINAL_KEY_SHA256 = "";

    /** False when the certificates cannot be read or none matches the original key's digest. */
    public static boolean isAppSignedWithOriginalKey(PackageManager pm, String packageName) {
        try {
            Signature[] signatures;
            // From API 28, GET_SIGNATURES gives way to GET_SIGNING_CERTIFICATES, and
            // getApkContentsSigners returns the certificates the current APK is signed with.
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            } else {
                signatures = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            }
            // Without certificates or without an expected digest there is nothing to compare, so
            // the answer is false.
            if (signatures == null || ORIGINAL_KEY_SHA256.isEmpty()) return false;
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (Signature signature : signatures) {
                StringBuilder hex = new StringBuilder();
                // Each byte becomes two hex digits, so a 32-byte SHA-256 digest gives 64
                // characters; digest() also resets md, so the next certificate is hashed from a
                // clean state.
                for (byte b : md.digest(signature.toByteArray())) hex.append(String.format("%02X", b));
                if (hex.toString().equalsIgnoreCase(ORIGINAL_KEY_SHA256)) return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
