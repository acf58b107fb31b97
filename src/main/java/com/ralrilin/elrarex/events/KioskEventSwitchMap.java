package com.ralrilin.elrarex.events;

// Ordinal lookup table used by switches over EventBusHandlerType.
public final class KioskEventSwitchMap {

  /**
   * Indexed by ordinal and filled at class load. Constants not listed stay 0 and match no case;
   * KIOSK_MODE_CHANGED maps to 1.
   */
  public static final int[] $SwitchMap$com$ralrilin$elrarex$events$KioskEvent = new int[EventBusHandlerType.values().length];

  static {
    $SwitchMap$com$ralrilin$elrarex$events$KioskEvent[EventBusHandlerType.KIOSK_MODE_CHANGED.ordinal()] = 1;
  }
}
