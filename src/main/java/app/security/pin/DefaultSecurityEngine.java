/*
 * Encrypts and decrypts short strings with an AES-GCM key kept in the Android Keystore under a
 * caller-given alias, and creates that key on first encryption. Every keystore or cipher failure
 * is rethrown as a PFSecurityException that carries only the message.
 */
package app.security.pin;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import app.file.manager.fileexplorer.lockscreen.security.PFSecurityException;

/**
 * SecurityEngine on an AES key in the Android Keystore. An encrypted value is
 * Base64(iv) + ":" + Base64(ciphertext).
 */
public class DefaultSecurityEngine implements SecurityEngine {
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final DefaultSecurityEngine instance = new DefaultSecurityEngine();

    public static DefaultSecurityEngine getInstance() {
        return instance;
    }

    private KeyStore loadKeyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        // The Android Keystore must be loaded, with a null parameter, before its aliases or keys
        // can be read.
        keyStore.load(null);
        return keyStore;
    }

    @Override
    public boolean containsKey(String aliasName) throws PFSecurityException {
        try {
            return loadKeyStore().containsAlias(aliasName);
        } catch (Exception e) {
            throw new PFSecurityException(e.getMessage(), null);
        }
    }

    @Override
    public String encrypt(Context context, String aliasName, String value, boolean userAuthRequired) throws PFSecurityException {
        try {
            KeyStore keyStore = loadKeyStore();
            // The key is generated only when the alias is absent, so userAuthRequired takes effect
            // only on the call that creates it. Later calls reuse the key with whatever setting it
            // was made with.
            if (!keyStore.containsAlias(aliasName)) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
                generator.init(new KeyGenParameterSpec.Builder(aliasName,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setUserAuthenticationRequired(userAuthRequired)
                        .build());
                generator.generateKey();
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is passed here: the cipher generates a fresh one on init, and getIV() below
            // returns it so that decrypt can rebuild the same parameters.
            cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(aliasName, null));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Standard Base64 has no ':' character, so the separator splits back into exactly the
            // two parts decrypt expects.
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new PFSecurityException(e.getMessage(), null);
        }
    }

    @Override
    public void deleteKey(String aliasName) throws PFSecurityException {
        try {
            loadKeyStore().deleteEntry(aliasName);
        } catch (Exception e) {
            throw new PFSecurityException(e.getMessage(), null);
        }
    }

    @Override
    public String decrypt(String aliasName, String value) throws PFSecurityException {
        try {
            String[] parts = value.split(":");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // 128 is the GCM tag length in bits. doFinal checks that tag, so a changed IV,
            // ciphertext or key ends in an exception rather than wrong text.
            cipher.init(Cipher.DECRYPT_MODE, (SecretKey) loadKeyStore().getKey(aliasName, null),
                    new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new PFSecurityException(e.getMessage(), null);
        }
    }
}
