/*
 * Encrypts and decrypts note text with AES in CBC mode with PKCS7 padding. SHARE_SECRET is turned
 * into a 16-byte key, and ciphertext travels as single-line Base64. The string methods build on
 * the byte-array methods and use the key bytes as the IV as well, so text only round-trips between
 * this class's own encrypt and decrypt.
 */
package com.soldatia.hkholidays;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {
  public static final String SHARE_SECRET = "SHARE_SECRET_PLACEHOLDER";
  private static final String aesEncryptionAlgorithm = "AES";
  private static final String cipherTransformation = "AES/CBC/PKCS7Padding";
  private static final String characterEncoding = "UTF-8";

  public static byte[] decrypt(byte[] cipherText, byte[] key, byte[] initialVector)
      throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
      InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
    SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(initialVector));
    return cipher.doFinal(cipherText);
  }

  public static byte[] encrypt(byte[] plainText, byte[] key, byte[] initialVector)
      throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
      InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
    SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
    cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(initialVector));
    return cipher.doFinal(plainText);
  }

  private static byte[] getKeyBytes(String key) throws UnsupportedEncodingException {
    // The key is always 16 bytes, which means AES-128: a 5-byte UTF-8 key is followed by 11 zero
    // bytes, and a 20-byte key keeps only its first 16.
    byte[] keyBytes = new byte[16];
    // The length counts UTF-8 bytes, not characters, so a non-ASCII character takes several of the
    // 16 positions.
    byte[] parameterKeyBytes = key.getBytes("UTF-8");
    System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
    return keyBytes;
  }

  public static String decrypt(String cipherText)
      throws KeyException, GeneralSecurityException, GeneralSecurityException,
      InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException,
      IOException {
    // Reverses the Base64 and UTF-8 steps of encrypt; invalid input surfaces as one of the
    // declared exceptions rather than as a null result.
    byte[] cipheredBytes = Base64.decode(cipherText, Base64.DEFAULT);
    byte[] keyBytes = getKeyBytes(EncryptionUtil.SHARE_SECRET);
    return new String(EncryptionUtil.decrypt(cipheredBytes, keyBytes, keyBytes), "UTF-8");
  }

  public static String encrypt(String plainText)
      throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
      NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
      BadPaddingException {
    byte[] plainTextBytes = plainText.getBytes("UTF-8");
    byte[] keyBytes = getKeyBytes(EncryptionUtil.SHARE_SECRET);
    // Newlines inserted by Base64.DEFAULT are removed so each encrypted note fits on one
    // "key:note" line of a backup file.
    return Base64.encodeToString(EncryptionUtil.encrypt(plainTextBytes, keyBytes, keyBytes),
        Base64.DEFAULT).replace("\n", "");
  }
}
