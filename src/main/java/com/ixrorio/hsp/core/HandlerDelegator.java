package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.UiThreadUtil;

/**
 * 결과를 핸들러에 넘기는 유일한 곳. Ui 핸들러는 UI 스레드에서 받는다.
 */
public final class HandlerDelegator {
	private HandlerDelegator() {
	}

	/**
	 * 결과만 넘긴다 (본문 없음).
	 */
	public static void delegateEventHolder(Object handler, Object ctx, HSPResult result) {
		delegateEventHolder(handler, ctx, result, 0, null);
	}

	/**
	 * @param handler
	 *            HSPResHandler (resData는 byte[]) 또는 HSPHttpResHandler
	 */
	public static void delegateEventHolder(final Object handler, final Object ctx,
			final HSPResult result, final int statusCode, final Object resData) {
		Runnable event = new Runnable() {
			public void run() {
				if (handler instanceof HSPResHandler) {
					((HSPResHandler) handler).onReceive(ctx, result, (byte[]) resData);
				} else {
					((HSPHttpResHandler) handler).onReceive(ctx, result, statusCode, resData);
				}
			}
		};
		if (handler instanceof HSPUiResHandler || handler instanceof HSPUiHttpResHandler) {
			UiThreadUtil.runOnUiThread(event);
		} else {
			event.run();
		}
	}
}
