// Stand-in for the app's backend: builds the receipt report PDF and the user manual with OpenPDF.
package stubserver;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

final class PdfReport {
    private static final Color BLUE = new Color(0x3d, 0x5e, 0xb2);
    private static final Font NORMAL = FontFactory.getFont(FontFactory.HELVETICA, 10);
    private static final Font BOLD = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 10);
    private static final Font TITLE = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14);
    private static final Font HEAD = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 10, Font.NORMAL, Color.WHITE);

    /**
     * The report of getReceiptForFilteredData: header (logo, name, company, contact), the heading, a table of the
     * receipts with totals, then the receipts' images, `column` per page. `opt` holds the request's settings.
     */
    static byte[] report(Map<String, String> opt, String heading, List<Store.Receipt> receipts,
                         Function<String, byte[]> files, byte[] logo) throws Exception {
        Rectangle size = opt.get("page_size").equalsIgnoreCase("US Letter") ? PageSize.LETTER : PageSize.A4;
        if (opt.get("orientation").equals("1")) size = size.rotate();
        Document doc = new Document(size, 36, 36, 36, 36);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfWriter.getInstance(doc, out);
        doc.open();

        PdfPTable head = new PdfPTable(new float[]{1, 4});
        head.setWidthPercentage(100);
        PdfPCell logoCell = new PdfPCell();
        logoCell.setBorder(Rectangle.NO_BORDER);
        if (logo != null) {
            try {
                Image img = Image.getInstance(logo);
                img.scaleToFit(80, 80);
                logoCell.addElement(new Chunk(img, 0, 0, true));
            } catch (Exception ignored) {
                // an unreadable logo is left out
            }
        }
        head.addCell(logoCell);
        PdfPCell who = new PdfPCell();
        who.setBorder(Rectangle.NO_BORDER);
        who.setHorizontalAlignment(Element.ALIGN_RIGHT);
        for (String k : new String[]{"name", "company_name", "contact"}) {
            Paragraph p = new Paragraph(opt.get(k), k.equals("name") ? BOLD : NORMAL);
            p.setAlignment(Element.ALIGN_RIGHT);
            if (!opt.get(k).isEmpty()) who.addElement(p);
        }
        head.addCell(who);
        doc.add(head);
        Paragraph title = new Paragraph(heading, TITLE);
        title.setSpacingBefore(10);
        title.setSpacingAfter(10);
        doc.add(title);

        boolean tip = !opt.get("tip_show").equals("2"), tax = !opt.get("tax_show").equals("2");
        List<String> cols = new ArrayList<>(List.of("Date", "Type", "Type2", "Category", "Vendor"));
        if (tip) cols.add("Tip");
        if (tax) cols.add("Tax");
        cols.add("Total");
        PdfPTable t = new PdfPTable(cols.size());
        t.setWidthPercentage(100);
        t.setHeaderRows(1);
        for (String c : cols) cell(t, c, HEAD, BLUE, 1);
        double tips = 0, taxes = 0, totals = 0;
        int row = 0;
        for (Store.Receipt r : receipts) {
            Color bg = row++ % 2 == 0 ? new Color(0xf1f1f1) : new Color(0xe0e0e0);
            cell(t, showDate(r.get("date")), NORMAL, bg, 1);
            for (String f : new String[]{"type", "type2", "category", "vendor"}) cell(t, r.get(f), NORMAL, bg, 1);
            double tp = amount(r.get("tip")), tx = amount(r.get("tax")), tt = amount(r.get("total"));
            tips += tp;
            taxes += tx;
            totals += tt;
            if (tip) cell(t, money(tp, opt), NORMAL, bg, 1);
            if (tax) cell(t, money(tx, opt), NORMAL, bg, 1);
            cell(t, money(tt, opt), NORMAL, bg, 1);
        }
        Color grey = new Color(0xf1f1f1);
        cell(t, "Totals", BOLD, grey, 5);
        if (tip) cell(t, money(tips, opt), BOLD, grey, 1);
        if (tax) cell(t, money(taxes, opt), BOLD, grey, 1);
        cell(t, money(totals, opt), BOLD, grey, 1);
        cell(t, "Total Expenses Claim (Tips + Receipts Total)", BOLD, new Color(0xe0e0e0), cols.size() - 1);
        cell(t, money(tips + totals, opt), BOLD, new Color(0xe0e0e0), 1);
        doc.add(t);

        List<String[]> images = new ArrayList<>(); // {file, caption}
        for (Store.Receipt r : receipts)
            for (String img : r.images) images.add(new String[]{img, showDate(r.get("date")) + "  " + r.get("vendor")});
        int per = 1;
        try {
            per = Math.max(1, Math.min(8, Integer.parseInt(opt.get("column"))));
        } catch (NumberFormatException ignored) {
            // "" or junk: one receipt per page
        }
        int gridCols = (int) Math.ceil(Math.sqrt(per)), gridRows = (per + gridCols - 1) / gridCols;
        float cellW = (size.getWidth() - 72) / gridCols, cellH = (size.getHeight() - 80) / gridRows;
        for (int i = 0; i < images.size(); i += per) {
            doc.newPage();
            PdfPTable grid = new PdfPTable(gridCols);
            grid.setWidthPercentage(100);
            for (int j = 0; j < per; j++) {
                PdfPCell c = new PdfPCell();
                c.setFixedHeight(cellH);
                c.setBorderColor(Color.LIGHT_GRAY);
                if (i + j < images.size()) {
                    String[] im = images.get(i + j);
                    try {
                        Image img = Image.getInstance(files.apply(im[0]));
                        img.scaleToFit(cellW - 10, cellH - 30);
                        c.addElement(new Chunk(img, 0, 0, true));
                    } catch (Exception e) {
                        c.addElement(new Paragraph("(image not readable)", NORMAL));
                    }
                    c.addElement(new Paragraph(im[1], NORMAL));
                }
                grid.addCell(c);
            }
            doc.add(grid);
        }
        doc.close();
        return out.toByteArray();
    }

    /** The user manual that globalsetting's user_manual points at. */
    static byte[] manual() throws Exception {
        Document doc = new Document(PageSize.A4, 48, 48, 48, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfWriter.getInstance(doc, out);
        doc.open();
        doc.add(new Paragraph("Receipt Catcher - User Manual", TITLE));
        String[][] parts = {
                {"Capture", "Take or pick photos of a receipt, fill in type, category, vendor, amounts, date and note, and submit."},
                {"View", "Browse your receipts grouped by year, month, type, category or vendor, optionally within a date range. Open a receipt to edit it or its photos."},
                {"Export", "Create a PDF report or a CSV file of a group and view or share it. Export is free for 7 days after sign-up, then needs a membership."},
                {"Recycle bin", "Deleted receipts stay in the recycle bin for 30 days; restore them or delete them for good."},
                {"Settings", "Set your tax rate, currency symbol, PDF layout, logo and storage plan."}};
        for (String[] p : parts) {
            Paragraph h = new Paragraph(p[0], BOLD);
            h.setSpacingBefore(12);
            doc.add(h);
            doc.add(new Paragraph(p[1], NORMAL));
        }
        doc.close();
        return out.toByteArray();
    }

    private static void cell(PdfPTable t, String text, Font font, Color bg, int span) {
        PdfPCell c = new PdfPCell(new Phrase(text, font));
        c.setBackgroundColor(bg);
        c.setColspan(span);
        c.setPadding(6);
        c.setBorderColor(BLUE);
        t.addCell(c);
    }

    /** Amounts are stored as typed: "12.5", "-3", "1,20" (decimal comma). */
    static double amount(String s) {
        try {
            return Double.parseDouble(s.replace(',', '.').replaceAll("[^0-9.\\-]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double v, Map<String, String> opt) {
        String n = String.format(Locale.US, "%.2f", v), sym = opt.get("currency_symbol");
        return opt.get("currency_symbol_position").equals("3") ? n + sym : sym + n;
    }

    private static String showDate(String d) {
        try {
            return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(d));
        } catch (Exception e) {
            return d;
        }
    }
}
