/*
 * Seeds three receipts on Backend, opens the receipts tab of a Robolectric-built Home, and checks
 * the group rows that each tab shows and how the date pickers narrow them. Tab 0 groups by year
 * and tabs 1 to 5 group by month, type, type2, category and vendor. A second test checks the
 * screen for a user with no receipts.
 */
package com.jalnomex.receiptcatcherevo.view;

import static com.jalnomex.receiptcatcherevo.view.ViewTab.*;
import static org.junit.Assert.*;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;
import com.jalnomex.receiptcatcherevo.bottomfragments.View_Receipt_Fragment;
import com.jalnomex.receiptcatcherevo.databinding.FragmentExportFragmentBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The receipts tab lists the user's receipts grouped by each tab's field, within a date range. */
@RunWith(RobolectricTestRunner.class)
public class ViewGroupsTest {

    @Test
    public void tabsGroupTheReceiptsAndADateRangeNarrowsThem() {
        String user = Backend.signedInUser();
        receipt(user, "2024-03-02", "Meal", "Work", "Food", "Cafe", "11.20");
        receipt(user, "2024-03-20", "Travel", "Work", "Transport", "Taxi", "30.00");
        receipt(user, "2023-07-15", "Meal", "Home", "Food", "Bakery", "5.50");
        View_Receipt_Fragment view = open(home());
        FragmentExportFragmentBinding screen = view.getBinding();
        RecyclerView list = screen.rvReport;
        assertRows(list, R.id.name, "2024", "2023");
        TabLayout tabs = screen.tabLayout;
        // groups[tab - 1] holds the rows expected for tabs 1 to 5, in the order the list shows
        // them.
        String[][] groups = {{"March-2024", "July-2023"}, {"Meal", "Travel"}, {"Home", "Work"},
                {"Food", "Transport"}, {"Bakery", "Cafe", "Taxi"}};
        for (int tab = 1; tab <= 5; tab++) {
            tabs.getTabAt(tab).select();
            assertRows(list, R.id.name, groups[tab - 1]);
        }

        // One end alone only fills its label; both ends reload within the range, kept across tabs.
        pickDate(screen.startDate, 2024, 3, 10);
        assertEquals("10 Mar 2024", screen.startDate.getText().toString());
        // With only the start set, the vendor tab still lists all three, Bakery's 2023 date
        // included.
        assertRows(list, R.id.name, "Bakery", "Cafe", "Taxi");
        pickDate(screen.endDate, 2024, 12, 31);
        // The range from 10 Mar to 31 Dec 2024 keeps only Taxi on 20 Mar; Cafe on 2 Mar and Bakery
        // in 2023 fall outside it.
        assertRows(list, R.id.name, "Taxi");
        // The fragment keeps the range as yyyy-MM-dd while the label shows "10 Mar 2024".
        assertEquals("2024-03-10", view.getSDate());
        tabs.getTabAt(0).select();
        // Back on the year tab the range still applies, so the 2023 group is gone.
        assertRows(list, R.id.name, "2024");

        // An end before the start is refused and the range stays.
        pickDate(screen.endDate, 2024, 1, 1);
        assertEquals("Start date can not be greater than end date", ShadowToast.getTextOfLatestToast());
        assertEquals("31 Dec 2024", screen.endDate.getText().toString());
        assertEquals("2024-12-31", view.getEDate());

        // Clearing one end drops the range.
        screen.cancelS.performClick();
        // cancelS clears the start; with one end gone, every year returns.
        assertRows(list, R.id.name, "2024", "2023");
    }

    @Test
    public void aUserWithoutReceiptsSeesNoData() {
        Backend.signedInUser();
        View_Receipt_Fragment view = open(home());
        // The no-data label is polled because it may appear only after the tab opens; the list is
        // hidden by then.
        Backend.waitFor("no data", () -> view.tv_nodata.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.getBinding().rvReport.getVisibility());
    }
}
