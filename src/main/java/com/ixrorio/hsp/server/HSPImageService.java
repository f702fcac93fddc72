/*
 * Uploads a bitmap as PNG with the recipient member number in the query. Downloads go through
 * HttpUtil with a payload that decodes the body into a Bitmap.
 */
package com.ixrorio.hsp.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.core.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 이미지 메시지의 이미지 업로드와 다운로드.
 */
public final class HSPImageService {
	private HSPImageService() {
	}

	/**
	 * memberNo에게 보낼 메시지의 이미지를 PNG로 올린다. 본문은 downUrl을 가진 JSON이다.
	 */
	public static void sendImageMessage(long memberNo, Bitmap image, HSPHttpResHandler handler) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		HttpUtil.request("/image/upload?memberNo=" + memberNo, "image/png", png.toByteArray(),
				handler, HttpUtil.TEXT);
	}

	/**
	 * 이미지를 Bitmap으로 받는다.
	 */
	public static void downloadImage(String url, HSPHttpResHandler handler) {
		downloadResizeImageMessage(url, 0, 0, handler);
	}

	/**
	 * 이미지를 요청한 크기의 Bitmap으로 받는다. width나 height가 0 이하면 원래 크기이다.
	 */
	public static void downloadResizeImageMessage(String url, final int width, final int height,
			HSPHttpResHandler handler) {
		// A null content type and body make this a plain GET. A url that starts with http is used
		// as is; any other url is appended to the server address.
		HttpUtil.request(url, null, null, handler, new HttpUtil.Payload() {
			public Object read(int statusCode, byte[] body) throws IOException {
				Bitmap image = BitmapFactory.decodeByteArray(body, 0, body.length);
				// A body that does not decode, an error page for example, throws here, so the
				// handler gets a NETWORK failure.
				if (image == null) {
					throw new IOException("HTTP " + statusCode + ": not an image");
				}
				// Scaling needs both dimensions to be positive; for example, 64 by 0 returns the
				// image at its original size.
				return width > 0 && height > 0 ? Bitmap.createScaledBitmap(image, width, height, true)
						: image;
			}
		});
	}
}
