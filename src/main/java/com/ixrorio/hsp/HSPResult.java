/*
 * Immutable result of a request, made up of a domain, an integer code and an optional detail; only
 * code 0 counts as success. Instances come from the factories. toString renders them, for example
 * as PUSH(16389): user cancel or as NETWORK(0).
 */
package com.ixrorio.hsp;

/**
 * 요청 결과. 도메인(예: "MASHUP", "PUSH")과 코드로 이루어지며 코드 0이 성공이다.
 */
public final class HSPResult {
	private final String mDomain;
	private final int mCode;
	private final String mDetail;

	private HSPResult(String domain, int code, String detail) {
		mDomain = domain;
		mCode = code;
		mDetail = detail;
	}

	public static HSPResult getResult(String domain, int code) {
		return new HSPResult(domain, code, null);
	}

	public static HSPResult getResult(String domain, int code, String detail) {
		return new HSPResult(domain, code, detail);
	}

	public static HSPResult getSuccessResult(String domain) {
		return new HSPResult(domain, 0, null);
	}

	public boolean isSuccess() {
		return mCode == 0;
	}

	public int getCode() {
		return mCode;
	}

	@Override
	public String toString() {
		// The detail is appended only when it is non-null, so the two-argument getResult prints
		// just the domain and the code.
		return mDomain + "(" + mCode + ")" + (mDetail == null ? "" : ": " + mDetail);
	}
}
