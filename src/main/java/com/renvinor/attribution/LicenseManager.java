/*
 * Holds process-wide license state: a replaceable shared instance, a copy-on-write list of
 * Attribution objects, Properties loaded from a signed key, and a list of rules. verifyAndLoad
 * checks a DSA signature over the key payload. Only when it succeeds does it replace the
 * properties that getProperty later reads by a decoded name.
 */
package com.renvinor.attribution;

import com.renvinor.math.MathUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * License and attribution management for the library, should be used as singleton
 */
public class LicenseManager {
	private static LicenseManager instance = null;

	private List attributions = new ArrayList();
	private Properties properties = new Properties();
	private List rules = new ArrayList();

	public static void setInstance(LicenseManager instance) {
		LicenseManager.instance = instance;
	}

	/**
	 * Requires the key to begin with the marker held in v. The remainder goes through
	 * MathUtils.decode and is read as UTF-8, and a key without the marker throws
	 * UnsupportedEncodingException.
	 */
	public static String decodeKey(String key) throws UnsupportedEncodingException {
		String v = "X";
		if (!key.startsWith(v)) {
			throw new UnsupportedEncodingException();
		}
		byte[] data = MathUtils.decode(key.substring(v.length()));
		return new String(data, "UTF-8");
	}

	public static LicenseManager getInstance() {
		return instance;
	}

	/**
	 * The name is itself decoded before the lookup. A missing property or a decode failure ends in
	 * the catch and returns null; otherwise the value comes back trimmed.
	 */
	public synchronized String getProperty(String name) {
		String value = null;
		try {
			String key = new String(MathUtils.decode(name), "UTF-8");
			value = properties.getProperty(key).trim();
		} catch (Exception ex) {
		}
		return value;
	}

	public synchronized void reset() {
		attributions = new ArrayList();
		properties.clear();
		rules = new ArrayList();
	}

	public synchronized void addRule(Object rule) {
		rules.add(rule);
	}

	/**
	 * Publishes a fresh list instead of mutating the old one, as addAttribution and reset also do,
	 * so a list already returned by getAttributions is not changed by this class. Passing null
	 * leaves an empty list.
	 */
	public void setAttribution(Attribution attribution) {
		List tempAttributions = new ArrayList();
		if (attribution != null) {
			tempAttributions.add(attribution);
		}
		attributions = tempAttributions;
	}

	public synchronized boolean verifyAndLoad(String signedKey, String algorithm) {
		try {
			// The algorithm argument carries an encoded X.509 DSA public key, not an algorithm
			// name.
			PublicKey publicKey = KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(MathUtils.decode(algorithm)));
			Signature signature = Signature.getInstance("SHA1withDSA");
			signature.initVerify(publicKey);
			BufferedReader in = new BufferedReader(new StringReader(signedKey));
			// Lines up to the first empty line are joined without separators to form the encoded
			// signature.
			String key = "";
			while (in.ready()) {
				String next = in.readLine();
				if (next == null || next.equals("")) {
					break;
				}
				key += next;
			}
			String payLoad = "";
			// Each remaining line is fed to the signature without its line break, while the
			// payload keeps a newline per line so Properties.load can parse it.
			while (in.ready()) {
				String next = in.readLine();
				if (next == null) {
					break;
				}
				signature.update(next.getBytes(), 0, next.getBytes().length);
				payLoad += next + "\n";
			}
			// Properties are cleared only after a valid signature; a mismatch or any exception
			// leaves them untouched and returns false.
			if (signature.verify(MathUtils.decode(key))) {
				properties.clear();
				properties.load(new ByteArrayInputStream(payLoad.getBytes("UTF-8")));
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public List getAttributions() {
		return attributions;
	}

	public void addAttribution(Attribution attribution) {
		List tempAttributions = new ArrayList(attributions);
		if (!tempAttributions.contains(attribution)) {
			tempAttributions.add(attribution);
		}
		attributions = tempAttributions;
	}
}
