/*
 * Maps each credential function to a fully qualified class name, which toString returns and
 * fromClassName reverses.
 */
package com.att.halox.common.pluginBoss.brv;

public enum CredentialFunction {
	Credential_FN_001("com.att.halox.common.consumer.Credential_FN_001"), Credential_FN_002(
			"com.att.halox.common.consumer.Credential_FN_002"), Credential_FN_003(
					"com.att.halox.common.consumer.Credential_FN_003"), Credential_FN_004(
							"com.att.halox.common.consumer.Credential_FN_004"), Credential_FN_005(
									"com.att.halox.common.consumer.Credential_FN_005");

	private final String className;

	private CredentialFunction(String className) {
		this.className = className;
	}

	@Override
	public final String toString() {
		return this.className;
	}

	public static CredentialFunction fromClassName(String className) {
		// Null, empty or unmatched names all return null; the lookup is a linear scan over the
		// five constants using exact, case-sensitive matching.
		if ("".equals(className) || className == null) {
			return null;
		}
		for (CredentialFunction f : CredentialFunction.values()) {
			if (f.className.equals(className)) {
				return f;
			}
		}
		return null;
	}

}
