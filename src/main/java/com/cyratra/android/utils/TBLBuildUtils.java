/*
 * Decides whether the host app is signed with a debug certificate. It reads the package's
 * signatures, parses each one as an X.509 certificate and checks the certificate subject name.
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class TBLBuildUtils {

    private static final String TAG = TBLBuildUtils.class.getSimpleName();

    private static final String DEBUG_PRINCIPAL_ID = "CN=Android Debug";

    public static boolean isHostAppInDebugMode(Context context) {
        boolean isDebugMode = false;
        try {
            // Looks up the calling context's own package. A missing package raises
            // NameNotFoundException, which is caught below and leaves the result false.
            Signature[] sigs = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            for (Signature signature : sigs) {
                InputStream input = new ByteArrayInputStream(signature.toByteArray());
                X509Certificate cert = (X509Certificate) cf.generateCertificate(input);
                String principalID = cert.getSubjectX500Principal().getName();
                // Overwritten for each signature, so only a match ends the loop with true. For
                // example, a subject name containing "CN=Android Debug" on any certificate returns
                // true.
                isDebugMode = principalID.contains(DEBUG_PRINCIPAL_ID);
                TBLLogger.d(TAG, principalID);
                if (isDebugMode) {
                    break;
                }
            }
        } catch (NullPointerException e) {
            TBLLogger.d(TAG, e.getLocalizedMessage());
        } catch (PackageManager.NameNotFoundException e) {
            TBLLogger.d(TAG, e.getLocalizedMessage());
        } catch (CertificateException e) {
            TBLLogger.d(TAG, e.getLocalizedMessage());
        }

        return isDebugMode;
    }
}
