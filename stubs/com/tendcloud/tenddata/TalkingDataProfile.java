// Stand-in for the TalkingData analytics SDK's account profile: it keeps the name that
// TalkingDataSDK writes to the log.
package com.tendcloud.tenddata;

public class TalkingDataProfile {

    private String name;

    public static TalkingDataProfile createProfile() {
        return new TalkingDataProfile();
    }

    public void setName(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }
}
