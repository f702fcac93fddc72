package com.ixrorio.hsp.core;

/**
 * UI 스레드에서 호출되는 HSPHttpResHandler.
 */
public abstract class HSPUiHttpResHandler implements HSPHttpResHandler {
}
