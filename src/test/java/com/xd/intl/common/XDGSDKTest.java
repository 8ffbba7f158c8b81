/*
 * Tests the start-up consent flow against a local SdkServer. initSDK fetches the agreement and
 * shows AgreementDialogFragmentV2. The SDK becomes initialised and stores the accepted version
 * only once the user agrees. setUp resets the static initialized flag by reflection, so every test
 * starts from an uninitialised SDK. The helpers click views and idle the main looper, so dialogs
 * and posted work settle before each assertion.
 */
package com.xd.intl.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jallatec.oversea.TDSGActivity;
import com.xd.intl.common.entities.AgreementConfigV2Wrapper;
import com.xd.intl.common.entities.AgreementOptionConfig;
import com.xd.intl.common.net.HostManager;
import com.xd.intl.common.ui.AgreementDialogFragmentV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class XDGSDKTest {
    private SdkServer server;
    private TDSGActivity activity;

    @Before
    public void setUp() throws Exception {
        // initialized is a private static field, so it is set through reflection with a null
        // target.
        Field initialized = XDGSDK.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        // Runs io-scheduled work at once on the calling thread, so the server's answer is
        // processed within the looper idles.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        server = SdkServer.start();
        System.setProperty(HostManager.HOST_PROPERTY, server.baseUrl());
        activity = Robolectric.buildActivity(TDSGActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HostManager.HOST_PROPERTY);
        RxJavaPlugins.reset();
    }

    /**
     * Returns the agreement dialog's view, or null when no dialog was shown. Tests read null as
     * "no consent asked".
     */
    private View start() {
        XDGSDK.initSDK(activity);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(AgreementDialogFragmentV2.TAG);
        // A fragment that is found but no longer added counts as no dialog, which covers a dialog
        // left over from an earlier start.
        return dialog == null || !dialog.isAdded() ? null : dialog.getView();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Index 0 accepts and index 2 declines, as the tests below use them.
     */
    private static View button(View agreement, int index) {
        return ((ViewGroup) agreement.findViewById(R.id.ll_bottom_button)).getChildAt(index);
    }

    private AlertDialog tip(String tag) {
        // Throws NullPointerException if no fragment with that tag is shown.
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private String acceptedVersion() {
        // null means no agreement version was ever accepted.
        return activity.getSharedPreferences("xdg_agreement", Context.MODE_PRIVATE).getString("agreement_version", null);
    }

    @Test
    public void firstStartAsksConsentThenAcceptInitialisesAndUpdateAsksAgain() {
        View agreement = start();
        assertEquals("Welcome", ((TextView) agreement.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(XDGSDK.isInitialized());
        // Ticking every option first keeps the accept from stopping at the unchecked-option tip.
        click(agreement.findViewById(R.id.tv_all_options_controller));
        click(button(agreement, 0));
        assertTrue(XDGSDK.isInitialized());
        assertEquals("1", acceptedVersion());

        // With version "1" already stored, a second start asks nothing.
        assertNull(start());
        // A newer published version makes the stored "1" outdated, so the dialog comes back with
        // an update title.
        server.publishAgreement("2");
        View update = start();
        assertEquals("Our terms were updated (version 2)", ((TextView) update.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void declineAsksConfirmationAndLeavesSdkUninitialised() {
        View agreement = start();
        click(button(agreement, 2));
        // The negative button of the confirmation tip completes the decline: the SDK stays
        // uninitialised and no version is stored.
        tip("AgreementDisagreeTipsDialogFragment").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(XDGSDK.isInitialized());
        assertNull(acceptedVersion());
    }

    @Test
    public void acceptWithRequiredOptionUncheckedAsksToCheckItFirst() {
        View agreement = start();
        // Accepting with the required option unticked stops at a tip. Its positive button then
        // accepts, turns on personalised offers and reports that in a toast.
        click(button(agreement, 0));
        assertFalse(XDGSDK.isInitialized());
        tip("UncheckAgreementTipsDialogFragment").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(XDGSDK.isInitialized());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Personalised offers on since"));
    }

    @Test
    public void optionRowsAndAllOptionsToggle() {
        View agreement = start();
        ViewGroup options = agreement.findViewById(R.id.ll_options_container);
        View toggle = agreement.findViewById(R.id.tv_all_options_controller);
        // Tapping the third row ticks its box and shows a toast.
        click(options.getChildAt(2));
        assertTrue(((CheckBox) options.getChildAt(2).findViewById(R.id.cb_options)).isChecked());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Personalised offers on"));
        // The all-options toggle ticks all three rows without a further toast, since the count
        // stays at 1. Toggling again unticks them and toasts "off".
        click(toggle);
        for (int i = 0; i < 3; i++) {
            assertTrue(((CheckBox) options.getChildAt(i).findViewById(R.id.cb_options)).isChecked());
        }
        assertEquals(1, ShadowToast.shownToastCount());
        click(toggle);
        assertFalse(((CheckBox) options.getChildAt(0).findViewById(R.id.cb_options)).isChecked());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Personalised offers off"));
    }

    @Test
    public void optionSelectedInTheConfigShowsChecked() {
        AgreementOptionConfig offers = new AgreementOptionConfig(false, "Send me offers", "offers", false);
        offers.setSelected(true);
        // Builds the dialog straight from a config whose only option is pre-selected, without
        // going through initSDK.
        AgreementDialogFragmentV2.Companion.newInstance(new AgreementConfigV2Wrapper("global", "Welcome", "s", "p", "Agree",
                "Disagree", "All", List.of(offers), null, null), agree -> { })
                .show(activity.getFragmentManager(), AgreementDialogFragmentV2.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup options = activity.getFragmentManager().findFragmentByTag(AgreementDialogFragmentV2.TAG).getView()
                .findViewById(R.id.ll_options_container);
        assertTrue(((CheckBox) options.getChildAt(0).findViewById(R.id.cb_options)).isChecked());
    }

    @Test
    public void unreachableServerLeavesSdkUninitialised() {
        // With the server stopped, no agreement is fetched, so no dialog appears and the SDK is
        // not initialised.
        server.stop();
        assertNull(start());
        assertFalse(XDGSDK.isInitialized());
    }
}
