/*
 * Drives MagnezioActivity's options-menu dialogs under Robolectric. Each test launches an agreed
 * activity through Host, opens a dialog by selecting its menu item, and clicks the dialog's
 * buttons. It then checks the stored preference, whether the dialog is still showing, or the
 * billing helper's state. open relies on Host.select idling the main looper, so the dialog exists
 * before ShadowDialog is asked for the latest one.
 */
package com.melneza.magnezio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.melneza.billing.BillingHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Selecting goes through the activity's own menu handling. getLatestDialog returns whatever
     * dialog was created last, so an item that opens no dialog would hand back an earlier one.
     */
    static Dialog open(MagnezioActivity activity, int id) {
        Host.select(activity, Host.menu(activity).findItem(id));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the zip code straight from the preference store; it is null when nothing was ever
     * saved under that key.
     */
    static String zipCode() {
        return MagnezioConfig.NDKpreferenceGetString("ZipCode", null);
    }

    @Test
    public void zipCodeIsStoredWithSevenDigits() {
        MagnezioActivity activity = Host.launchAgreed(null);
        Dialog dialog = open(activity, R.id.zipcode);
        EditText field = dialog.findViewById(R.id.editZipcode);
        // The field starts as seven zeros with all seven characters selected, so typing replaces
        // the whole value.
        assertEquals("0000000", field.getText().toString());
        assertEquals(7, field.getSelectionEnd() - field.getSelectionStart());
        field.setText("123");
        dialog.findViewById(R.id.okay).performClick();
        // Short input is left-padded with zeros to seven digits: "123" is stored as "0000123".
        assertEquals("0000123", zipCode());
        assertFalse(dialog.isShowing());
        // Reopening the dialog shows the stored, padded value rather than what was typed.
        assertEquals("0000123", ((EditText) open(activity, R.id.zipcode).findViewById(R.id.editZipcode))
                .getText().toString());
    }

    @Test
    public void zipCodeEmptyStoresEmptyAndCancelOrNonDigitsStoreNothing() {
        MagnezioActivity activity = Host.launchAgreed(null);
        Dialog dialog = open(activity, R.id.zipcode);
        ((EditText) dialog.findViewById(R.id.editZipcode)).setText("42");
        // Cancel dismisses without saving, so the key stays unset.
        dialog.findViewById(R.id.cancel).performClick();
        assertNull(zipCode());
        assertFalse(dialog.isShowing());

        dialog = open(activity, R.id.zipcode);
        ((EditText) dialog.findViewById(R.id.editZipcode)).setText("");
        dialog.findViewById(R.id.okay).performClick();
        // An empty field is saved as an empty string, not padded to seven zeros.
        assertEquals("", zipCode());

        dialog = open(activity, R.id.zipcode);
        ((EditText) dialog.findViewById(R.id.editZipcode)).setText("123-45");
        dialog.findViewById(R.id.okay).performClick();
        // A non-digit entry saves nothing, so the earlier empty value remains and the dialog stays
        // open.
        assertEquals("", zipCode());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aboutClosesOnAnyClick() {
        MagnezioActivity activity = Host.launchAgreed(null);
        Dialog dialog = open(activity, R.id.about);
        assertEquals(activity.getString(R.string.about), shadowOf(dialog).getTitle().toString());
        // Clicks the first view showing the text 1.0 anywhere in the dialog's window.
        Host.find(dialog.getWindow().getDecorView(), 0, "1.0").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void upgradeStartsThePurchaseAndStaysUnpaid() {
        MagnezioActivity activity = Host.launchAgreed(null);
        assertTrue(Host.menu(activity).findItem(R.id.upgrade).isVisible());
        UpgradeDialog dialog = (UpgradeDialog) open(activity, R.id.upgrade);
        // The helper is taken before the click so the pending SKU is read from the instance the
        // purchase used.
        BillingHelper helper = dialog.purchaseManager.billingHelper;
        dialog.findViewById(R.id.purchase).performClick();
        assertEquals("upgrade", helper.pendingSku);
        assertFalse(dialog.isShowing());
        assertTrue(Host.menu(activity).findItem(R.id.upgrade).isVisible());
    }

    @Test
    public void activityResultsOtherThan100And101GoToTheBillingHelper() {
        MagnezioActivity activity = Host.launchAgreed(null);
        UpgradeDialog dialog = (UpgradeDialog) open(activity, R.id.upgrade);
        List<Integer> offered = new ArrayList<>();
        // Replaces the helper with one that records each request code it is offered, then defers
        // to the normal handling.
        dialog.purchaseManager.billingHelper = new BillingHelper(activity) {
            @Override
            public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
                offered.add(requestCode);
                return super.handleActivityResult(requestCode, resultCode, data);
            }
        };
        dialog.findViewById(R.id.purchase).performClick();
        shadowOf(activity).callOnActivityResult(100, Activity.RESULT_OK, null);
        shadowOf(activity).callOnActivityResult(101, Activity.RESULT_OK, null);
        shadowOf(activity).callOnActivityResult(BillingHelper.PURCHASE_REQUEST, Activity.RESULT_CANCELED, null);
        // Results 100 and 101 never reach the helper; only PURCHASE_REQUEST does.
        assertEquals(Arrays.asList(BillingHelper.PURCHASE_REQUEST), offered);
        // A cancelled purchase result clears the pending SKU and records the cancel as the last
        // result.
        assertNull(dialog.purchaseManager.billingHelper.pendingSku);
        assertEquals("IabResult: User canceled", dialog.purchaseManager.billingHelper.lastResult.toString());
    }
}
