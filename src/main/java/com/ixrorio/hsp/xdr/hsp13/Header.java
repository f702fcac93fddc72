package com.ixrorio.hsp.xdr.hsp13;

/**
 * Header of every message server request and answer: the caller (filled by MashupMessageUtil.makeHeader) and, in answers, the status (0 = OK).
 */
public class Header {
	public int gameNo;
	public long memberNo;
	public int status;
}
