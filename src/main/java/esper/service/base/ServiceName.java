/*
 * Maps each managed service to the name it is registered under. AbstractManager passes binderName
 * straight to the lookup, so each value must match the registered name exactly.
 */
package esper.service.base;

public enum ServiceName {
  ESPER_BACKUP_SERVICE("esperbackup"),
  ESPER_BRANDING_SERVICE("esperbranding"),
  ESPER_NAVIGATION_BAR_SERVICE("espernavigationbar"),
  ESPER_WIFI_SERVICE("esperwifi"),
  ESPER_USB_PERMISSION_MANAGER_SERVICE("esperusbpermissionmanager"),
  ESPER_ETHERNET_CONFIG_SERVICE("esperethernetconfig"),
  ESPER_ALARM_SERVICE("esperalarm"),
  ESPER_CERTIFICATE_MANAGER_SERVICE("espercertificatemanager"),

  ESPER_TEST_SERVICE("espertest"),
  ;

  public final String binderName;

  ServiceName(String binderName) {
    this.binderName = binderName;
  }
}
