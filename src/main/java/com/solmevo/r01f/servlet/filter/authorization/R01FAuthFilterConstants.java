/*
 * The session and request attribute names share the same key string.
 */
package com.solmevo.r01f.servlet.filter.authorization;

public class R01FAuthFilterConstants {
	public static final String AUTHCTX_SESSIONATTR = "R01FAuthCtx";
	public static final String AUTHCTX_REQUESTATTR = "R01FAuthCtx";
}
