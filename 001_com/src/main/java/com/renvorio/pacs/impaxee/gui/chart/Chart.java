/*
 * Collects chart lines of data points and feeds every point into the two axes so that their ranges
 * cover all the data. draw then paints the axes, tick labels, units, lines and optional extremum
 * labels into the given rectangle. Lines and axis bounds must be set before draw, because draw
 * fixes each axis's pixel mapping from its current range. The scaling factor enlarges the font,
 * margins, ticks and markers alike. With no lines, or once the chart is flagged inconsistent, draw
 * shows only a message.
 */
package com.renvorio.pacs.impaxee.gui.chart;

import com.renvorio.pacs.impaxee.Messages;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.FontRenderContext;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Chart {

    private final List<ChartLineData> data;

    private final IAxisData xAxis;

    private final IAxisData yAxis;

    /**
     * Once set, nothing in this class clears it, so the chart stays unavailable.
     */
    private boolean isInconsistent;

    /**
     * Multiplier applied to every pixel size and to the font size through scaleInt.
     */
    private double scalingFactor = 1.0;
    
    /**
     * Optional points whose y values are labelled; drawn only when both are set.
     */
    private IDataPoint minimum;
    private IDataPoint maximum;

    /**
     * AutoLabelAxisData rejects fewer than two tick marks, so invalid counts fail here.
     */
    public Chart(int xTickMarkCount, int yTickMarkCount) {
        this(new AutoLabelAxisData(xTickMarkCount), yTickMarkCount);
    }

    public Chart(IAxisData xAxis, int yTickMarkCount) {
        this(xAxis, new AutoLabelAxisData(yTickMarkCount));
    }

    public Chart(IAxisData xAxis, IAxisData yAxis) {
        data = new ArrayList<>(4);
        this.xAxis = xAxis;
        this.yAxis = yAxis;
    }

    public void setInconsistent() {
        isInconsistent = true;
    }

    public void setScalingFactor(double scalingFactor) {
        this.scalingFactor = scalingFactor;
    }

    public IAxisData getXAxis() {
        return xAxis;
    }

    public IAxisData getYAxis() {
        return yAxis;
    }

    public void addChartLine(Color color, boolean areDataPointsDrawn, IDataPoint... values) {
        // draw connects consecutive points, so a line needs at least two of them.
        if ((values == null) || values.length == 0) {
            throw new IllegalArgumentException("No data values given.");
        } else if (values.length == 1) {
            throw new IllegalArgumentException("Only a single data point given.");
        }

        data.add(new ChartLineData(color, areDataPointsDrawn, values));

        // Registering every point widens both axis ranges to cover this line.
        for (IDataPoint value : values) {
            xAxis.registerDataValue(value.getX());
            yAxis.registerDataValue(value.getY());
        }
    }
    
    public void setExtremumValues(IDataPoint minimum, IDataPoint maximum) {
    	this.minimum = minimum;
    	this.maximum = maximum;
    }

    public boolean isChartAvailable() {
        return !data.isEmpty() && !isInconsistent;
    }

    public void draw(Graphics g2d, int startX, int startY, int endX, int endY) {
        Font oldFont = g2d.getFont();

        // Example: a 12-point font with factor 1.5 becomes 18 points.
        int fontSize = scaleInt(oldFont.getSize());
        g2d.setFont(oldFont.deriveFont((float) fontSize));

        if (!isChartAvailable()) {
            String message;
            if (isInconsistent) {
                message = Messages.getString("Chart.InconsistentData");
            } else {
                message = Messages.getString("Chart.NoData");
            }

            int stringWidth = g2d.getFontMetrics().stringWidth(message);
            // Centred horizontally; the baseline sits one and a half font sizes below the vertical
            // centre.
            g2d.drawString(message, (startX + endX - stringWidth) / 2, ((startY + endY) / 2) + fontSize * 3 / 2);
            return;
        }

        String unitX = xAxis.getUnit();
        String unitY = yAxis.getUnit();

        // Margins: 70 on the left for y labels, 40 at the bottom for x labels, 60 on the right and
        // 20 at the top, all scaled.
        int zeroX = startX + scaleInt(70);
        int zeroY = endY - scaleInt(40);

        int maxX = endX - scaleInt(60);
        int maxY = startY + scaleInt(20);

        if (unitY != null) {
            // Extra top margin keeps room for the y unit text drawn above the axis.
            maxY += scaleInt(10);
        }

        int xSize = maxX - zeroX;
        // ySize is negative because screen y grows downward, so y ticks step upward.
        int ySize = maxY - zeroY;

        // Draw the coordinate axes.
        g2d.drawLine(zeroX, zeroY, maxX, zeroY);
        g2d.drawLine(zeroX, zeroY, zeroX, maxY);

        xAxis.setPixelRange(zeroX, maxX);
        // The y mapping starts at zeroY, so larger values map higher on screen.
        yAxis.setPixelRange(zeroY, maxY);

        int tickSize = scaleInt(5);

        // Tick marks for the x axis.
        int xTickMarkCount = xAxis.getTickMarkCount();
        // Ticks are spaced by pixels rather than through the value mapping. Example: xSize 470
        // with 5 marks gives a spacing of 117.5.
        double xScale = xSize / (xTickMarkCount - 1.0);

        int xOffset = scaleInt(8);

        for (int i = 0; i < xTickMarkCount; ++i) {
            int x = (int) (zeroX + i * xScale);
            g2d.drawLine(x, zeroY - tickSize, x, zeroY + tickSize);
            // The label starts 8 scaled pixels left of its tick and sits two font sizes below the
            // axis.
            g2d.drawString(xAxis.getTickMarkLabel(i), x - xOffset, zeroY + 2 * fontSize);
        }

        if (unitX != null) {
            int unitWidth = g2d.getFontMetrics().stringWidth(unitX);
            // The unit goes at the right edge, just below the x axis.
            g2d.drawString(unitX, endX - unitWidth - tickSize, zeroY + tickSize);
        }

        // Tick marks for the y axis.
        int yTickMarkCount = yAxis.getTickMarkCount();
        double yScale = ySize / (yTickMarkCount - 1.0);

        int minOffset = scaleInt(50);
        int addOffset = scaleInt(10);

        for (int i = 0; i < yTickMarkCount; ++i) {
            int y = (int) (zeroY + i * yScale);
            g2d.drawLine(zeroX - tickSize, y, zeroX + tickSize, y);

            String label = yAxis.getTickMarkLabel(i);
            // Example: a 30-pixel label starts 40 pixels left of the axis; any label wider than 50
            // starts 60 pixels left.
            int offset = Math.min(g2d.getFontMetrics().stringWidth(label), minOffset) + addOffset;

            // Half a font size down roughly centres the text on its tick.
            g2d.drawString(label, zeroX - offset, y + fontSize / 2);
        }

        if (unitY != null) {
            int unitWidth = g2d.getFontMetrics().stringWidth(unitY);
            // The y unit is centred over the axis at the top of the area.
            g2d.drawString(unitY, zeroX - unitWidth / 2, startY + fontSize);
        }

        // Draw all diagram lines.
        for (int i = data.size() - 1; i >= 0; --i) {
            ChartLineData chartLineData = data.get(i);
            boolean areDataPointsDrawn = chartLineData.areDataPointsDrawn();

            Color oldColor = g2d.getColor();
            g2d.setColor(chartLineData.getColor());

            List<IDataPoint> values = chartLineData.getDataPoints();

            // The first point starts the polyline, and each later point is joined to the one
            // before it.
            int x0 = xAxis.convertToPixelSpace(values.get(0).getX());
            int y0 = yAxis.convertToPixelSpace(values.get(0).getY());

            if (areDataPointsDrawn) {
                drawDataPoint(g2d, x0, y0);
            }

            int pointCount = values.size();
            for (int index = 1; index < pointCount; ++index) {
                IDataPoint value = values.get(index);

                int x1 = xAxis.convertToPixelSpace(value.getX());
                int y1 = yAxis.convertToPixelSpace(value.getY());

                if (areDataPointsDrawn) {
                    drawDataPoint(g2d, x1, y1);
                }

                g2d.drawLine(x0, y0, x1, y1);

                x0 = x1;
                y0 = y1;
            }

            g2d.setColor(oldColor);
        }
        
        if (minimum != null && maximum != null) {
        	drawExtremum(g2d, minimum, true);
        	drawExtremum(g2d, maximum, false);
        }

        g2d.setFont(oldFont);
    }
    
    private void drawExtremum(Graphics graphics, IDataPoint extremum, boolean isMinimum) {
		// The label is the y value with one decimal plus the y unit, right-aligned to the pixel of
		// the x axis maximum. A minimum label sits one text height below its value's row, and a
		// maximum label sits 6 pixels above it.
		DecimalFormat dfTenth = new DecimalFormat("#0.0");
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(String.valueOf(dfTenth.format(extremum.getY())));
		
		if (yAxis.getUnit() != null) {
			stringBuilder.append(" ");
			stringBuilder.append(yAxis.getUnit());
		}
			
		String text = stringBuilder.toString();
		Font font = graphics.getFont();
		FontMetrics fm = graphics.getFontMetrics(font);
		FontRenderContext frc = fm.getFontRenderContext();
		// Height comes from the string bounds for this text in the current font.
		float fontHeight = (float) font.getStringBounds(text, frc).getHeight();
		int height = Math.round(fontHeight);
		int width = graphics.getFontMetrics().stringWidth(text);
		
		if (isMinimum) {
			graphics.drawString(text, xAxis.convertToPixelSpace(xAxis.getMaximum()) - width, yAxis.convertToPixelSpace(extremum.getY()) + height);
		} else {
			graphics.drawString(text, xAxis.convertToPixelSpace(xAxis.getMaximum()) - width, yAxis.convertToPixelSpace(extremum.getY()) - 6);
		}
    }

    private void drawDataPoint(Graphics g2d, int x, int y) {
        // Example: factor 1 gives diameter 7 and radius 3, so the circle is centred on the point.
        int diameter = scaleInt(7);
        int radius = diameter / 2;

        int circleX = x - radius;
        int circleY = y - radius;

        // If centring would give a negative coordinate, the oval's corner is placed at the point
        // itself.
        if ((circleX < 0) || (circleY < 0)) {
            g2d.fillOval(x, y, diameter, diameter);
        } else {
            g2d.fillOval(circleX, circleY, diameter, diameter);
        }
    }

    private int scaleInt(int value) {
        // Rounds to the nearest integer for non-negative products.
        return (int) (value * scalingFactor + 0.5);
    }

}
