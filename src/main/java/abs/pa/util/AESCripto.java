package abs.pa.util;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 encryption of the REST credentials and of the exported database file.
 */
public class AESCripto {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String CREDENTIALS_KEY = "PackingAssistantAndroid";
	private static final int KEY_ITERATIONS = 10000;
	private static final int SALT_LENGTH = 16;
	private static final int IV_LENGTH = 16;

	private AESCripto() {
	}

	/**
	 * Encrypts with a key derived from the app's name and a zero IV, so the same text always gives
	 * the same Base64 value (the server compares the credentials it receives).
	 */
	public static String encryptAES256(String text) throws Exception {
		// The SHA-256 digest of the fixed name is 32 bytes, which gives an AES-256 key. The same
		// key is built on every call.
		byte[] key = MessageDigest.getInstance("SHA-256").digest(CREDENTIALS_KEY.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[IV_LENGTH]));
		// NO_WRAP keeps the Base64 value on one line, with no line breaks inside it.
		return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	/**
	 * Writes srcPath encrypted to dstPath: a random salt and IV, then the AES-256-CBC cipher text under
	 * a key derived from the password with PBKDF2WithHmacSHA256.
	 */
	public static void encryptFile(String srcPath, String dstPath, String password) throws Exception {
		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[SALT_LENGTH];
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(salt);
		random.nextBytes(iv);
		// PBKDF2 runs 10000 iterations for a 256-bit key. A reader needs the same password, salt,
		// iteration count and key size.
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(password.toCharArray(), salt, KEY_ITERATIONS, 256)).getEncoded();
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dstPath)) {
			// File layout: bytes 0-15 are the salt, bytes 16-31 the IV, then the cipher text. A
			// reader depends on this order.
			out.write(salt);
			out.write(iv);
			// Closing the CipherOutputStream writes the last padded block; it also closes out.
			// Example: a 100-byte source gives 32 + 112 = 144 bytes.
			try (OutputStream cipherOut = new CipherOutputStream(out, cipher)) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					cipherOut.write(buffer, 0, read);
				}
			}
		}
	}
}
