package com.symbol.emdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the EMDK profile manager: keeps the XML of each profile set; a SET without XML or
 * without the profile name inside it is refused with CHECK_XML.
 */
public class ProfileManager {
    public enum PROFILE_FLAG { SET, GET, RESET }

    private final Map<String, String> profiles = new HashMap<>();

    public EMDKResults processProfile(String profileName, PROFILE_FLAG flag, String[] extraData) {
        if (flag == PROFILE_FLAG.RESET) {
            profiles.remove(profileName);
            return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS, "");
        }
        if (flag == PROFILE_FLAG.GET) {
            return profiles.containsKey(profileName)
                    ? new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS, profiles.get(profileName))
                    : new EMDKResults(EMDKResults.STATUS_CODE.FAILURE, "no profile " + profileName);
        }
        String xml = extraData == null || extraData.length == 0 ? null : extraData[0];
        if (xml == null || !xml.contains("\"" + profileName + "\"")) {
            return new EMDKResults(EMDKResults.STATUS_CODE.CHECK_XML, "profile XML missing or not for " + profileName);
        }
        profiles.put(profileName, xml);
        return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS, "");
    }
}
