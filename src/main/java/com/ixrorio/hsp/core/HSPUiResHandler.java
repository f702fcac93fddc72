package com.ixrorio.hsp.core;

/**
 * UI 스레드에서 호출되는 HSPResHandler.
 */
public abstract class HSPUiResHandler implements HSPResHandler {
}
