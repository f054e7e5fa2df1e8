/*
 * Covers swipe-to-delete on the view tab: a row's delete button, the confirmation dialog, and
 * which receipt ids reach the recycle bin. The bin is read with bin(user) and compared with the
 * ids returned when the receipts were seeded. Cases cover single receipts, whole groups on each
 * tab, deletes the server refuses, and two group deletes that overlap. confirm() checks the
 * dialog's message, presses the chosen button and idles so the click's work runs.
 */
package com.jalnomex.receiptcatcherevo.view;

import static com.jalnomex.receiptcatcherevo.view.ViewTab.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.bottomfragments.View_Receipt_Fragment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A swiped receipt, or a swiped group's receipts, go to the recycle bin. */
@RunWith(RobolectricTestRunner.class)
public class DeleteReceiptsTest {

    @Test
    public void aSwipedReceiptLeavesTheListsForTheBin() {
        String user = Backend.signedInUser();
        receipt(user, "2024-03-02", "Meal", "Work", "Food", "Cafe", "11.20");
        String bakery = receipt(user, "2023-07-15", "Meal", "Home", "Food", "Bakery", "5.50");
        Home_Activity home = home();
        RecyclerView groups = open(home).getBinding().rvReport;
        assertRows(groups, R.id.name, "2024", "2023");
        // 2023's only receipt is Bakery, so its list holds one row.
        RecyclerView receipts = group(home, groups, "2023");
        assertRows(receipts, R.id.tv_title_recipt, "Bakery");

        // "No" keeps it.
        confirm(row(receipts, R.id.tv_title_recipt, "Bakery"), DialogInterface.BUTTON_NEGATIVE);
        assertRows(receipts, R.id.tv_title_recipt, "Bakery");
        // "No" sends nothing to the bin.
        assertEquals(List.of(), bin(user));

        confirm(row(receipts, R.id.tv_title_recipt, "Bakery"), DialogInterface.BUTTON_POSITIVE);
        Backend.waitFor("the delete", () -> "Receipt moved to recycle bin".equals(ShadowToast.getTextOfLatestToast()));
        // No titles are expected, so the list is now empty; 2023 also drops out of the groups
        // because its only receipt is gone.
        assertRows(receipts, R.id.tv_title_recipt);
        assertRows(groups, R.id.name, "2024");
        assertEquals(List.of(bakery), bin(user));
    }

    @Test
    public void aSwipedGroupSendsAllItsReceiptsToTheBin() {
        String user = Backend.signedInUser();
        String y2021 = receipt(user, "2021-06-01", "Meal", "Work", "Food", "Cafe", "1.00");
        String may1 = receipt(user, "2022-05-10", "Meal", "Work", "Food", "Cafe", "2.00");
        String may2 = receipt(user, "2022-05-20", "Meal", "Work", "Food", "Cafe", "3.00");
        String fuel = receipt(user, "2022-06-01", "Fuel", "Work", "Food", "Cafe", "4.00");
        String side = receipt(user, "2022-06-02", "Meal", "Side", "Food", "Cafe", "5.00");
        String gifts = receipt(user, "2022-06-03", "Meal", "Work", "Gifts", "Cafe", "6.00");
        String kiosk = receipt(user, "2022-06-04", "Meal", "Work", "Food", "Kiosk", "7.00");
        String last = receipt(user, "2022-06-05", "Meal", "Work", "Food", "Cafe", "8.00");
        Home_Activity home = home();
        View_Receipt_Fragment view = open(home);
        RecyclerView groups = view.getBinding().rvReport;
        assertRows(groups, R.id.name, "2022", "2021");

        // Parallel arrays: group[tab] is the row deleted on that tab, and gone[tab] holds the ids
        // it must send to the bin.
        String[] group = {"2021", "May-2022", "Fuel", "Side", "Gifts", "Kiosk", "Cafe"};
        String[][] gone = {{y2021}, {may1, may2}, {fuel}, {side}, {gifts}, {kiosk}, {last}};
        // Math.min keeps the tab index at most 5, so Kiosk and then Cafe are both deleted on tab
        // 5. By then the earlier Cafe receipts are already gone, which leaves only last under
        // Cafe.
        for (int tab = 0; tab < group.length; tab++) {
            view.getBinding().tabLayout.getTabAt(Math.min(tab, 5)).select();
            Backend.networkIdle(); // the tab's own load, so its reply cannot follow the delete's
            String name = group[tab];
            Backend.waitFor(name + " listed", () -> row(groups, R.id.name, name) != null);
            // The bin is taken before and after each delete; removing the earlier contents
            // isolates the ids this one group moved.
            List<String> before = bin(user);
            confirm(row(groups, R.id.name, name), DialogInterface.BUTTON_POSITIVE);
            Backend.waitFor(name + " deleted", () -> row(groups, R.id.name, name) == null);
            List<String> added = bin(user);
            added.removeAll(before);
            // Compared as sets because the bin's order is not fixed, with the group name as the
            // failure message.
            assertEquals(name, Set.of(gone[tab]), new HashSet<>(added));
        }
        // The last group gone, the list says so.
        assertEquals(View.VISIBLE, view.tv_nodata.getVisibility());
    }

    @Test
    public void aRefusedDeleteKeepsItsRowAndAnEarlierDeleteMovesNoOtherRow() {
        String user = Backend.signedInUser();
        String cafe = receipt(user, "2024-03-02", "Meal", "Work", "Food", "Cafe", "11.20");
        String bakery = receipt(user, "2023-07-15", "Meal", "Home", "Food", "Bakery", "5.50");
        receipt(user, "2022-01-10", "Meal", "Home", "Food", "Kiosk", "2.00");
        Home_Activity home = home();
        RecyclerView groups = open(home).getBinding().rvReport;
        assertRows(groups, R.id.name, "2024", "2023", "2022");

        // The server answers a group's, then a receipt's delete with an error status: each row stays.
        Backend.server().errorNext("deletebyyear", 500);
        confirm(row(groups, R.id.name, "2024"), DialogInterface.BUTTON_POSITIVE);
        Backend.waitFor("the refused group delete", () -> "CHECK YOUR INTERNET CONNECTION".equals(ShadowToast.getTextOfLatestToast()));
        assertRows(groups, R.id.name, "2024", "2023", "2022");
        RecyclerView receipts = group(home, groups, "2023");
        assertRows(receipts, R.id.tv_title_recipt, "Bakery");
        Backend.server().errorNext("delete", 500);
        confirm(row(receipts, R.id.tv_title_recipt, "Bakery"), DialogInterface.BUTTON_POSITIVE);
        Backend.waitFor("the refused delete", () -> "server error".equals(ShadowToast.getTextOfLatestToast()));
        assertRows(receipts, R.id.tv_title_recipt, "Bakery");
        // Neither refused delete put anything in the bin.
        assertEquals(List.of(), bin(user));
        // Back from 2023's receipts to the group list.
        home.onBackPressed();

        // The second group's delete is pressed before the first one's reply, and confirmed after it.
        View second = row(groups, R.id.name, "2023");
        row(groups, R.id.name, "2024").findViewById(R.id.delete).performClick();
        // Confirmed without idling, so the first delete's reply is still pending when the second
        // row's delete is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        second.findViewById(R.id.delete).performClick();
        AlertDialog secondDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertRows(groups, R.id.name, "2023", "2022");
        secondDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertRows(groups, R.id.name, "2022");
        // Only 2024 (cafe) and 2023 (bakery) are in the bin; the 2022 Kiosk receipt was not moved
        // by the overlapping deletes.
        assertEquals(Set.of(cafe, bakery), new HashSet<>(bin(user)));
    }

    /** Presses the swiped row's delete and answers the confirmation. */
    private static void confirm(View row, int button) {
        row.findViewById(R.id.delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        idle();
    }
}
