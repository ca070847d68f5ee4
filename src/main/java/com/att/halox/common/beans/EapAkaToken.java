/*
 * Mutable wrapper around one token string, aka_token, whose toString prints the token value.
 */
package com.att.halox.common.beans;

public class EapAkaToken {
	
	private String aka_token;
	
	public EapAkaToken(String token){
		this.aka_token = token;
	}
	
	public String getAka_token() {
		return aka_token;
	}
	
	public void setAka_token(String aka_token) {
		this.aka_token = aka_token;
	}
	
	public String toString() {
		return "EapAkaToken{" +
				"aka_token=" + aka_token +
				'}';
	}
}
