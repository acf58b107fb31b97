package com.ralrilin.elrarex.events;

// Ordinal lookup table used by switches over KioskModeChangedEventHandler.KioskModeEventType.
public final class NavigationEventSwitchMap {

  /**
   * Indexed by ordinal and filled at class load. Constants not listed stay 0 and match no case.
   */
  public static final int[] $SwitchMap$com$ralrilin$elrarex$events$NavigationEvent$Type = new int[KioskModeChangedEventHandler.KioskModeEventType.values().length];

  static {
    // Case labels 1 and 2 follow this assignment order.
    $SwitchMap$com$ralrilin$elrarex$events$NavigationEvent$Type[KioskModeChangedEventHandler.KioskModeEventType.NavigationBarVisibilityChanged.ordinal()] = 1;
    $SwitchMap$com$ralrilin$elrarex$events$NavigationEvent$Type[KioskModeChangedEventHandler.KioskModeEventType.KioskModeChanged.ordinal()] = 2;
  }
}
