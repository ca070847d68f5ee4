/*
 * Holds the parsed broadcast action and the requesting package name, which may be null.
 */
package com.att.halox.common.pluginBoss.brv;

public final class BrvCommunicationParameter {
	public BrvAction action;
	public String	requesterPackage;
	
	public BrvCommunicationParameter(BrvAction action, String requesterPackage) {
		this.action = action;
		this.requesterPackage = requesterPackage;
	}
}
