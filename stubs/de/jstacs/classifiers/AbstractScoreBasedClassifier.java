// Small replacement of the Jstacs class AbstractScoreBasedClassifier, written from this project's calls.
package de.jstacs.classifiers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;

import de.jstacs.results.ImageResult;
import de.jstacs.results.Result;
import de.jstacs.utils.REnvironment;

public abstract class AbstractScoreBasedClassifier {

	/**
	 * A named table of double rows, such as the (x, y) points of a curve.
	 */
	public static class DoubleTableResult extends Result {

		private final double[][] rows;
		private final String[] columns;

		public DoubleTableResult(String name, String comment, double[][] rows, String... columns) {
			super(name, comment);
			this.rows = rows;
			this.columns = columns;
		}

		@Override
		public double[][] getValue() {
			return rows;
		}

		/**
		 * Draws columns 0 and 1 of the table as a line over axes spanning the data and [0,1].
		 */
		public static ImageResult plot(REnvironment r, DoubleTableResult dtr) {
			// Ignores r and draws the curve with Java2D into an image, unlike Jstacs, which plots
			// through R.
			int size = 500, m = 60, len = size - 2 * m;
			double[] lo = { 0, 0 }, hi = { 1, 1 };
			for (double[] row : dtr.rows) {
				for (int k = 0; k < 2; k++) {
					lo[k] = Math.min(lo[k], row[k]);
					hi[k] = Math.max(hi[k], row[k]);
				}
			}
			BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, size, size);
			g.setColor(Color.BLACK);
			g.drawLine(m, size - m, size - m, size - m);
			g.drawLine(m, m, m, size - m);
			g.drawString(String.valueOf(lo[0]), m, size - m + 15);
			g.drawString(String.valueOf(hi[0]), size - m - 20, size - m + 15);
			g.drawString(String.valueOf(lo[1]), m - 30, size - m);
			g.drawString(String.valueOf(hi[1]), m - 30, m + 5);
			g.drawString(dtr.columns.length > 0 ? dtr.columns[0] : dtr.getName(), size / 2 - 40, size - m + 35);
			g.drawString(dtr.columns.length > 1 ? dtr.columns[1] : dtr.getName(), 5, m - 20);
			g.drawString(dtr.getName(), size / 2 - 30, m / 2);
			Path2D.Double line = new Path2D.Double();
			for (int i = 0; i < dtr.rows.length; i++) {
				double x = m + len * (dtr.rows[i][0] - lo[0]) / (hi[0] - lo[0]);
				double y = size - m - len * (dtr.rows[i][1] - lo[1]) / (hi[1] - lo[1]);
				if (i == 0) {
					line.moveTo(x, y);
				} else {
					line.lineTo(x, y);
				}
			}
			g.setColor(Color.BLUE);
			g.setStroke(new BasicStroke(2));
			g.draw(line);
			g.dispose();
			return new ImageResult(dtr.getName(), dtr.getComment(), img);
		}
	}
}
