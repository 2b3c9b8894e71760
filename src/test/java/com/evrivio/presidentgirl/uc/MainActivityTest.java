/*
 * Starts the app and checks that both Cordova plugins are registered under their feature names and
 * load as the expected classes.
 */
package com.evrivio.presidentgirl.uc;

import static org.junit.Assert.assertTrue;

import com.evrivio.talkingdata.TalkingdataCordova;

import lantanix.plugins.ucpay.UcpaySDKCordova;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsCordovaWithBothPlugins() {
        CordovaHost host = new CordovaHost();
        assertTrue(host.plugin("TalkingdataCordova") instanceof TalkingdataCordova);
        assertTrue(host.plugin("UcpaySDKCordova") instanceof UcpaySDKCordova);
        host.activity.destroy();
    }
}
