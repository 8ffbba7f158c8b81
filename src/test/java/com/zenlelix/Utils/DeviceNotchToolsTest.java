/*
 * Checks notch detection and brand detection on the Robolectric device. The notch test gives a
 * shown window a display cutout by editing its insets state through reflection. The brand test
 * sets a system property and the manufacturer through Robolectric shadows.
 */
package com.zenlelix.Utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.view.InsetsController;
import android.view.InsetsState;
import android.view.ViewRootImpl;
import android.view.Window;
import android.view.DisplayCutout;

import com.zenlelix.RODevelop.DeviceBrandTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceNotchToolsTest {

    /**
     * Made visible so that the window has a view root, which the cutout test reaches into.
     */
    private Activity shownActivity() {
        return Robolectric.buildActivity(Activity.class).setup().visible().get();
    }

    @Test
    public void notchOnlyWithACutoutOnAShownWindow() {
        // Both a null window and a shown window without a cutout read as no notch.
        assertFalse(DeviceNotchTools.CheckIsNotchScreen(null));
        assertFalse(DeviceNotchTools.CheckIsNotchScreen(shownActivity().getWindow()));

        // the window manager of the host gives the window a display cutout
        Window window = shownActivity().getWindow();
        ViewRootImpl root = window.getDecorView().getViewRootImpl();
        // The state is taken from the root's private mInsetsController and given an 80-pixel top
        // cutout that spans x 400 to 680.
        InsetsState state = ((InsetsController) ReflectionHelpers.getField(root, "mInsetsController")).getState();
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
        // Passing true forces the root to rebuild its window insets from the changed state before
        // the check.
        ReflectionHelpers.callInstanceMethod(root, "getWindowInsets", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        assertTrue(DeviceNotchTools.CheckIsNotchScreen(window));
    }

    @Test
    public void brandFromSystemPropertyOrManufacturer() {
        DeviceBrandTools tools = DeviceBrandTools.getInstance();
        // On the default test device, none of these brands is detected.
        assertFalse(tools.isMiui() || tools.isHuawei() || tools.isVivo() || tools.isSamsung());

        // MIUI is detected from this property and Samsung from the manufacturer, given here in
        // upper case.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        ShadowBuild.setManufacturer("SAMSUNG");
        assertTrue(tools.isMiui());
        assertTrue(tools.isSamsung());
        assertFalse(tools.isOppo());
    }
}
