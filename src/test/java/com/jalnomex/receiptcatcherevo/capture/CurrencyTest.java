/*
 * Tests the currency converter that the capture form opens from its total, tax and tip icons.
 * convert drives CuurencyConverterActivity through two validation toasts, picks a currency row,
 * converts, and forwards the converter's result to Home. The assertions then check which form
 * field took the converted amount and what happened to the other fields. The rows depend on the
 * currency list that Backend serves, and the expected amounts depend on its rates.
 */
package com.jalnomex.receiptcatcherevo.capture;

import static com.jalnomex.receiptcatcherevo.capture.CaptureScreen.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnomex.receiptcatcherevo.Backend;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.activity.CuurencyConverterActivity;
import com.jalnomex.receiptcatcherevo.activity.Home_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The converter icons of the capture form fill total, tax and tip with a converted amount. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyTest {

    @Test
    public void convertedAmountsFillTheirFields() {
        CaptureScreen.signIn();
        Home_Activity home = CaptureScreen.openHome();

        // Row 1 of the currency list is the one this test treats as EUR.
        convert(home, R.id.iv_total_amt, 1, "10"); // 10 EUR in the user's USD
        // A rate of 1.087 turns 10 into 10.87, with two decimals kept.
        assertEquals("10.87", text(home, R.id.et_total_currency));
        assertEquals("", text(home, R.id.et_tax_currency)); // a converted total blanks the tax
        convert(home, R.id.iv_tax, 2, "1"); // 1 GBP
        assertEquals("1.27", text(home, R.id.et_tax_currency));
        convert(home, R.id.iv_tip_amt, 0, "2"); // 2 USD
        // A same-currency conversion still formats the amount with two decimals.
        assertEquals("2.00", text(home, R.id.et_tip_currncy));
        // The total set first is left alone by the later tax and tip conversions.
        assertEquals("10.87", text(home, R.id.et_total_currency));
    }

    /** Opens the converter from an icon, picks the currency in a row, converts the amount and returns. */
    private static void convert(Home_Activity home, int icon, int row, String amount) {
        home.findViewById(icon).performClick();
        // Each icon must start the converter for a result; its intent carries the target field
        // back.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        CuurencyConverterActivity converter = Robolectric.buildActivity(CuurencyConverterActivity.class, started.intent).setup().get();
        RecyclerView countries = converter.findViewById(R.id.rv_country);
        // The currency list loads asynchronously, and the row clicked later exists only once it is
        // filled.
        Backend.waitFor("the currencies", () -> countries.getAdapter().getItemCount() > 0);
        // With the amount empty, the first check reports the missing amount.
        converter.findViewById(R.id.btn_convert).performClick();
        assertEquals("Enter amount", ShadowToast.getTextOfLatestToast());
        CaptureScreen.type(converter, R.id.et_amount, amount);
        // With an amount but no currency, the second check fires; the order of these two toasts is
        // fixed by the code under test.
        converter.findViewById(R.id.btn_convert).performClick();
        assertEquals("Select a currency", ShadowToast.getTextOfLatestToast());
        CaptureScreen.row(countries, row).performClick();
        converter.findViewById(R.id.btn_convert).performClick();
        // The converter finishes only after the conversion result has been set, so isFinishing
        // marks the moment when that result can be read.
        Backend.waitFor("the conversion", converter::isFinishing);
        // The result has to be forwarded by hand, because Robolectric does not return it to Home
        // on its own.
        shadowOf(home).receiveResult(started.intent, shadowOf(converter).getResultCode(), shadowOf(converter).getResultIntent());
    }
}
