package com.ralrilin.elrarex.utils;

import android.util.Base64;

import app.logging2.Logger;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** The RSA key pair and X.509 certificates of the remote ADB certificate exchange, in PEM form. */
public class CryptoUtils {
    private static final String BEGIN = "-----BEGIN CERTIFICATE-----\n";
    private static final String END = "\n-----END CERTIFICATE-----\n";

    public static KeyPair generateKeyPair(int bits) throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(bits);
        return generator.generateKeyPair();
    }

    /** A certificate for the key pair signed by itself, valid from now for one year. */
    public static X509CertificateHolder createSelfSignedCertificate(KeyPair keyPair) throws CertificateException {
        X500Name name = new X500Name("CN=adb-bridge");
        long now = System.currentTimeMillis();
        try {
            return new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now),
                    new Date(now + TimeUnit.DAYS.toMillis(365)), name, keyPair.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()));
        } catch (OperatorCreationException e) {
            throw new CertificateException(e);
        }
    }

    public static String encodeCertificate(Certificate certificate) throws CertificateEncodingException {
        return BEGIN + Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP) + END;
    }

    /** Returns null when the text holds no X.509 certificate. */
    public static Certificate parseCertificate(String pem) {
        try {
            return CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
        } catch (CertificateException e) {
            Logger.errorWithThrowable("CryptoUtils", "parseCertificate: not a certificate", e);
            return null;
        }
    }
}
