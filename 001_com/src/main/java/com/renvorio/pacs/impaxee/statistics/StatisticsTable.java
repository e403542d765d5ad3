/*
 * Renders the points of one chart series as white text on black, split over images of a fixed
 * size. getBufferdImages first formats every point into a row of five strings. It then measures
 * the line height on a scratch image and works out how many rows fit below the title and header
 * lines. Each page repeats the ROI name and the bold header and then draws the next slice of rows.
 * drawRow cuts each cell until it fits its equal-width column.
 */
package com.renvorio.pacs.impaxee.statistics;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.listtext.lta.util.DicomTagDictionaryFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Tag;

/**
 * Draws the values of one chart series as a table into images of a fixed size, one image per
 * page: series number, seconds, acquisition time, absolute and relative value.
 */
class StatisticsTable {

    private static final int MARGIN = 10;
    private static final int FONT_SIZE = 14;

    private final ChartSeriesData seriesData;
    private final int width;
    private final int height;

    StatisticsTable(ChartSeriesData seriesData, int width, int height) {
        this.seriesData = seriesData;
        this.width = width;
        this.height = height;
    }

    /**
     * @return the pages of the table; at least one page holding the title and the header
     */
    List<BufferedImage> getBufferdImages() {
        // Two decimals and at least one integer digit, so 0.5 is shown as 0.50.
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);

        String[] header = { DicomTagDictionaryFactory.getLocaleDictionary().getNameForTag(Tag.SeriesNumber), StatisticsChart.X_AXIS_UNIT,
            Messages.getString("StatisticsChart.AcquisitionTime"), seriesData.getYUnit(),
            StatisticsChart.RELATIVE_Y_AXIS_UNIT };
        List<String[]> rows = new ArrayList<String[]>();
        for (ChartDataPoint point : seriesData.getChartData()) {
            rows.add(new String[] { Integer.toString(point.getSeriesNumber()), decimalFormat.format(point.getX()),
                timeFormatter.format(new Date(point.getAcquisitionDateTime())), decimalFormat.format(point.getY()),
                decimalFormat.format(point.getYRel()) });
        }

        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, FONT_SIZE);
        Font boldFont = font.deriveFont(Font.BOLD);
        // Font height plus 2 pixels of spacing, measured on a throwaway image because no page
        // exists yet. For example, height 400 and line height 19 give 380 / 19 - 2 = 18 rows per
        // page, and never fewer than 1.
        int lineHeight = createImage().getGraphics().getFontMetrics(font).getHeight() + 2;
        // title and header take the first two lines of each page
        int rowsPerPage = Math.max(1, (height - 2 * MARGIN) / lineHeight - 2);
        // Columns share the inner width evenly: width 500 gives (500 - 20) / 5 = 96 pixels per
        // column, and any remainder is left at the right.
        int columnWidth = (width - 2 * MARGIN) / header.length;

        List<BufferedImage> images = new ArrayList<BufferedImage>();
        int start = 0;
        do {
            BufferedImage image = createImage();
            Graphics2D g = image.createGraphics();
            try {
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g.setColor(Color.BLACK);
                g.fillRect(0, 0, width, height);
                g.setColor(Color.WHITE);
                // y is a text baseline, so the title sits one line height below the top margin.
                int y = MARGIN + lineHeight;
                g.setFont(boldFont);
                if (seriesData.getROIName() != null) {
                    g.drawString(seriesData.getROIName(), MARGIN, y);
                }
                y += lineHeight;
                drawRow(g, header, y, columnWidth);
                // The underline is 3 pixels below the header baseline and spans the inner width.
                g.drawLine(MARGIN, y + 3, width - MARGIN, y + 3);
                g.setFont(font);
                // end clamps the last page to the row count, and start moves to it so that the
                // loop stops after the final slice. With no rows the loop still runs once, giving
                // a page with only the title and header.
                int end = Math.min(rows.size(), start + rowsPerPage);
                for (int i = start; i < end; i++) {
                    y += lineHeight;
                    drawRow(g, rows.get(i), y, columnWidth);
                }
                start = end;
            } finally {
                // Disposing in finally releases the graphics even if drawing throws.
                g.dispose();
            }
            images.add(image);
        } while (start < rows.size());
        return images;
    }

    private static void drawRow(Graphics2D g, String[] cells, int y, int columnWidth) {
        FontMetrics fm = g.getFontMetrics();
        for (int c = 0; c < cells.length; c++) {
            // Null cells are drawn as empty. Cutting drops one trailing character per measurement,
            // keeps at least one character and leaves a 4 pixel gap before the next column.
            String text = cells[c] != null ? cells[c] : "";
            // cut the text to its column
            while (text.length() > 1 && fm.stringWidth(text) > columnWidth - 4) {
                text = text.substring(0, text.length() - 1);
            }
            g.drawString(text, MARGIN + c * columnWidth, y);
        }
    }

    /**
     * Pages are opaque RGB images of the table's size, and this one image type also serves for
     * measuring fonts.
     */
    private BufferedImage createImage() {
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }
}
