/*
 * Decides whether a package's signing certificates match a set of SHA-256 digests fixed at
 * construction. The constructor normalizes the given strings into mTrustedCertificates;
 * isTrustedApplication collects the package's signatures through getSignatures, hashes each with
 * digest, and looks each hex result up in that set. Both sides must use lowercase hex with no
 * separators, so normalize strips ':' and whitespace and lowercases, while digest prints each byte
 * as lowercase "%02x". The set is only read after the constructor fills it.
 */
package com.motorola.camera.provider.bestshotprovider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import com.motorola.camera.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Decides whether a package may use the best shot provider: it is trusted when one of its signing
 * certificates has a SHA-256 digest in the trusted set (R.array.trusted_certificates). Entries
 * are hex strings, with or without ':' separators, in any case. A null or unknown package, or one
 * that cannot be checked, is not trusted.
 */
public class TrustedPartners {
    private static final String TAG = TrustedPartners.class.getSimpleName();

    private static final String DIGEST_ALGORITHM = "SHA-256";

    private final Context mContext;
    /**
     * Holds lowercase hex digests without separators; entries that normalize to empty are left
     * out, so an empty set makes every check return false.
     */
    private final Set<String> mTrustedCertificates;

    public TrustedPartners(Context context, Set<String> trustedCertificates) {
        mContext = context;
        mTrustedCertificates = new HashSet<String>();
        // A null argument leaves the set empty rather than throwing.
        if (trustedCertificates != null) {
            for (String certificate : trustedCertificates) {
                // For example "AB:cd:01" becomes "abcd01"; a null entry becomes "" and is skipped
                // below.
                String normalized = normalize(certificate);
                if (!normalized.isEmpty()) {
                    mTrustedCertificates.add(normalized);
                }
            }
        }
    }

    public boolean isTrustedApplication(String packageName) {
        // Returns before any package manager lookup when no match is possible.
        if (packageName == null || mTrustedCertificates.isEmpty()) {
            return false;
        }

        // An unknown package yields an empty set, so the loop does not run and the result is
        // false; the first matching signature ends the search.
        for (Signature signature : getSignatures(packageName)) {
            String digest = digest(signature);
            // digest returns null only when SHA-256 is unavailable, and such a signature is passed
            // over.
            if (digest != null && mTrustedCertificates.contains(digest)) {
                if (Util.DEBUG) Log.d(TAG, "trusted: " + packageName);
                return true;
            }
        }
        if (Util.DEBUG) Log.d(TAG, "not trusted: " + packageName);
        return false;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("PackageManagerGetSignatures")
    private Set<Signature> getSignatures(String packageName) {
        Set<Signature> signatures = new HashSet<Signature>();
        PackageManager pm = mContext.getPackageManager();
        // GET_SIGNATURES serves releases before P; from P on GET_SIGNING_CERTIFICATES is added so
        // that signingInfo is filled as well.
        int flags = PackageManager.GET_SIGNATURES;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            flags |= PackageManager.GET_SIGNING_CERTIFICATES;
        }
        PackageInfo info;
        try {
            info = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "unknown package: " + packageName);
            return signatures;
        }
        if (info == null) {
            return signatures;
        }

        // On P and later both sources are added; the HashSet keeps a signer found in both only
        // once, so it is hashed once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && info.signingInfo != null) {
            Signature[] signers = info.signingInfo.getApkContentsSigners();
            if (signers != null) {
                for (Signature s : signers) {
                    if (s != null) {
                        signatures.add(s);
                    }
                }
            }
        }
        if (info.signatures != null) {
            for (Signature s : info.signatures) {
                if (s != null) {
                    signatures.add(s);
                }
            }
        }
        return signatures;
    }

    private static String digest(Signature signature) {
        try {
            MessageDigest md = MessageDigest.getInstance(DIGEST_ALGORITHM);
            byte[] hash = md.digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, printed "ff"
                // instead of a sign-extended value; a 32-byte hash gives 64 characters.
                sb.append(String.format(Locale.US, "%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "no " + DIGEST_ALGORITHM + ": " + e);
            return null;
        }
    }

    private static String normalize(String certificate) {
        if (certificate == null) {
            return "";
        }
        // Colons and whitespace go before lowercasing, so "  Ab:CD " becomes "abcd", the same form
        // digest produces.
        return certificate.replace(":", "").replaceAll("\\s", "").toLowerCase(Locale.US);
    }
}
