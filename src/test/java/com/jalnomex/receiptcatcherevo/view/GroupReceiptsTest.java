/*
 * Seeds three receipts over two years and opens groups by year, by month and by the field on tab
 * 2. For each it checks the receipts list's titles, amounts and order, the effect of the
 * RECEIPT_ORDER setting, and that the group list's date range carries into a group's receipts.
 * Each group screen is closed with home.onBackPressed() so that the next group tap starts from the
 * group list.
 */
package com.jalnomex.receiptcatcherevo.view;

import static com.jalnomex.receiptcatcherevo.view.ViewTab.*;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnomex.receiptcatcherevo.Application.MyApplication;
import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.bottomfragments.View_Receipt_Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Tapping a group opens the list of its receipts. */
@RunWith(RobolectricTestRunner.class)
public class GroupReceiptsTest {

    @Test
    public void aGroupListsItsReceiptsByYearMonthOrField() {
        String user = Backend.signedInUser();
        receipt(user, "2024-03-02", "Meal", "Work", "Food", "Cafe", "11.20");
        receipt(user, "2024-03-20", "Travel", "Work", "Transport", "Taxi", "30.00");
        receipt(user, "2023-07-15", "Meal", "Home", "Food", "Bakery", "5.50");
        Home_Activity home = home();
        View_Receipt_Fragment view = open(home);
        RecyclerView groups = view.getBinding().rvReport;
        assertRows(groups, R.id.name, "2024", "2023");

        // The server answers the group's list with an error status: it stays empty and says so.
        Backend.server().errorNext("Viewreceiptdetails", 500);
        RecyclerView refused = group(home, groups, "2024");
        Backend.waitFor("the refused list", () -> "server error".equals(ShadowToast.getTextOfLatestToast()));
        assertRows(refused, R.id.tv_title_recipt);
        home.onBackPressed();

        RecyclerView receipts = group(home, groups, "2024");
        // Newest first: Taxi (2024-03-20) comes before Cafe (2024-03-02), and amounts show as "$"
        // plus the stored total.
        assertRows(receipts, R.id.tv_title_recipt, "Taxi", "Cafe");
        assertRows(receipts, R.id.tv_recipet_amt, "$30.00", "$11.20");
        home.onBackPressed();

        view.getBinding().tabLayout.getTabAt(1).select();
        // Month groups are named with the full month name and the year, newest first.
        assertRows(groups, R.id.name, "March-2024", "July-2023");
        receipts = group(home, groups, "March-2024");
        assertRows(receipts, R.id.tv_recipet_date, "2024-03-20", "2024-03-02");
        home.onBackPressed();

        // Other fields show that field as the title; the ASC setting sorts oldest first.
        MyApplication.getInstance().getSessionManager().setPreferences(SessionKeys.RECEIPT_ORDER, "ASC");
        view.getBinding().tabLayout.getTabAt(2).select();
        // Tab 2 groups by Type1; Meal holds 2023-07-15 and 2024-03-02, which ASC lists oldest
        // first.
        assertRows(groups, R.id.name, "Meal", "Travel");
        receipts = group(home, groups, "Meal");
        assertRows(receipts, R.id.tv_title_recipt, "Meal", "Meal");
        assertRows(receipts, R.id.tv_recipet_date, "2023-07-15", "2024-03-02");
        home.onBackPressed();

        // The group list's date range goes along.
        pickDate(view.getBinding().startDate, 2023, 1, 1);
        pickDate(view.getBinding().endDate, 2023, 12, 31);
        // Only the Bakery receipt falls inside 2023, and its Type1 is Meal, so one group with one
        // receipt is left.
        assertRows(groups, R.id.name, "Meal");
        assertRows(group(home, groups, "Meal"), R.id.tv_recipet_date, "2023-07-15");
    }
}
