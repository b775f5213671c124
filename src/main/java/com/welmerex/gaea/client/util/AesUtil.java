package com.welmerex.gaea.client.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS#5 padding) for scripts: bytes, text (hex) and files. A key of 16, 24 or 32
 * bytes is used as it is; any other key is replaced by its MD5 digest (16 bytes).
 */
public class AesUtil {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static byte[] encryptBytes(byte[] key, byte[] data) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
	}

	public static byte[] decryptBytes(byte[] key, byte[] data) throws Exception {
		return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
	}

	/** plain (UTF-8) encrypted with key, as lower-case hex. */
	public static String encrypt(String key, String plain) throws Exception {
		byte[] out = encryptBytes(key.getBytes("UTF-8"), plain.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder(out.length * 2);
		for (byte b : out) {
			// There are two digits per byte, high half first, and the masks drop the sign: byte -1
			// gives "ff", not "-1".
			hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return hex.toString();
	}

	/** The text that encrypt(key, text) turned into the hex cipher. */
	public static String decrypt(String cipher, String key) throws Exception {
		// The cipher text has two hex digits per byte. An odd last character is ignored, and a
		// non-hex pair throws NumberFormatException.
		byte[] data = new byte[cipher.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(cipher.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(decryptBytes(key.getBytes("UTF-8"), data), "UTF-8");
	}

	public static boolean encryptFile(byte[] key, String src, String dst) throws Exception {
		return copy(Cipher.ENCRYPT_MODE, key, src, dst);
	}

	public static boolean decryptFile(byte[] key, String src, String dst) throws Exception {
		return copy(Cipher.DECRYPT_MODE, key, src, dst);
	}

	private static boolean copy(int mode, byte[] key, String src, String dst) throws Exception {
		// The try block closes both streams even when reading or writing throws. The output file,
		// with its folders, is made before anything is read.
		try (InputStream in = new CipherInputStream(new FileInputStream(src), cipher(mode, key));
				OutputStream out = new FileOutputStream(FileUtils.getFile(dst))) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		}
		// This is reached only when nothing was thrown, since failures come out as exceptions and
		// never as false.
		return true;
	}

	private static Cipher cipher(int mode, byte[] key) throws Exception {
		if (key.length != 16 && key.length != 24 && key.length != 32) {
			// The derivation must match on both ends. For example, a 10-byte key becomes its
			// 16-byte MD5 digest, giving AES-128, while a 16-byte key is used as it is.
			key = MessageDigest.getInstance("MD5").digest(key);
		}
		// ECB takes no IV, so init needs only the key.
		Cipher c = Cipher.getInstance(TRANSFORMATION);
		c.init(mode, new SecretKeySpec(key, "AES"));
		return c;
	}
}
