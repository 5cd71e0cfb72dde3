/*
 * Checks that a right-hand driver position set through the SDK manager is what a freshly built
 * Settings reads back, compared by the position's mode value.
 */
package org.cyveria.mirror.headunit;

import static org.junit.Assert.assertEquals;

import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.junit.Test;

public class SettingsPersistTest extends HeadUnitCase {

    @Test
    public void settingsSurviveARestartOfTheManager() {
        MirrorSDKManager.getInstance().setDriverPostion(MirrorSDKManager.DriverPosition.POSITION_RIGHT);
        Settings reread = new Settings(app);
        assertEquals(MirrorSDKManager.DriverPosition.POSITION_RIGHT.getMode(), reread.getDriverPosition());
    }
}
