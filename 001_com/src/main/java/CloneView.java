/*
 * Mirrors one or two screen regions into borderless, always-on-top windows, scaling each capture
 * to fit its window with aspect ratio kept. main reads the interpolation mode and window bounds
 * from the arguments, builds the frames and starts a daemon capture thread. It then reads
 * comma-separated rectangles from standard input into the shared source fields until end of input
 * or a line containing "exit". The capture thread repeatedly grabs those regions with a Robot and
 * paints them, plus a small pointer marker. The single instance also listens to both frames: a
 * drag inside a frame moves it and a drag on its edge resizes it, and each change prints the frame
 * bounds to standard output.
 */
import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Capture the specified area
 */
public class CloneView implements Runnable, MouseMotionListener, MouseListener {
	/**
	 * Used when a capture and its window differ in size by 5% or more; main may replace it
	 * according to its first argument.
	 */
	private static Object INTERPOLATION_QUALITY = RenderingHints.VALUE_INTERPOLATION_BILINEAR;

	private static final Dimension MINIMUM_SIZE = new Dimension(10, 10);
	/**
	 * Keys are sums of the direction bits, e.g. NORTH + WEST = 3. The map is filled by the
	 * instance initializer below when the single instance is created, after this field is set.
	 */
	private static Map<Integer, Integer> cursors = new HashMap<Integer, Integer>();
	{
		cursors.put(NORTH, Cursor.N_RESIZE_CURSOR);
		cursors.put(WEST, Cursor.W_RESIZE_CURSOR);
		cursors.put(SOUTH, Cursor.S_RESIZE_CURSOR);
		cursors.put(EAST, Cursor.E_RESIZE_CURSOR);
		cursors.put(NORTH + WEST, Cursor.NW_RESIZE_CURSOR);
		cursors.put(NORTH + EAST, Cursor.NE_RESIZE_CURSOR);
		cursors.put(SOUTH + WEST, Cursor.SW_RESIZE_CURSOR);
		cursors.put(SOUTH + EAST, Cursor.SE_RESIZE_CURSOR);
	}

	private static JFrame frame1;
	/**
	 * Stays null unless at least nine arguments are given, and every use of the second window is
	 * guarded by that.
	 */
	private static JFrame frame2 = null;
	/**
	 * When true, the capture thread fills both windows black before drawing. printLocation sets it
	 * after a move or resize, and run clears it after a pass, so leftover pixels outside the
	 * fitted image are wiped only when the layout changes.
	 */
	private boolean clearFrames = true;
	private static Robot robot;
	/**
	 * Written by the input loop in main and read by the capture thread; while source1 is null the
	 * thread only sleeps.
	 */
	private static Rectangle source1 = null;
	private static Rectangle source2 = null;
	private static JPanel panel1;
	private static JPanel panel2;

	/**
	 * One object serves as the Runnable and as the mouse listener of both frames, so the drag and
	 * resize state below is shared between the windows.
	 */
	private static CloneView instance = new CloneView();
	private Point dragStart;
	/**
	 * Non-null while a frame is being moved; run skips painting that frame's image and the pointer
	 * marker until release.
	 */
	private JFrame dragFrame;
	private Point frameStart;

	/**
	 * Width in pixels of the edge band where the pointer counts as being over a border.
	 */
	private Insets dragInsets = new Insets(5, 5, 5, 5);
	private Dimension snapping = new Dimension(1, 1);
	/**
	 * Bit set of NORTH, WEST, SOUTH and EAST from mouseMoved; 0 means the pointer is in the
	 * interior.
	 */
	private int direction;
	/**
	 * Powers of two, so every valid edge or corner has a unique sum, e.g. SOUTH + EAST = 12.
	 */
	protected static final int NORTH = 1;
	protected static final int WEST = 2;
	protected static final int SOUTH = 4;
	protected static final int EAST = 8;

	private Cursor sourceCursor;
	private boolean resizing;
	private Rectangle bounds;
	private Point pressed;
	private boolean autoscrolls;
	private Dimension minimumSize = MINIMUM_SIZE;

	public static void main(String[] args) throws AWTException {
		if (args.length < 5)
			return;

		// 0 selects nearest neighbour, 1 bilinear and 2 bicubic; any other number keeps the
		// bilinear default.
		switch (Integer.parseInt(args[0])) {
		case 0:
			INTERPOLATION_QUALITY = RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
			break;
		case 1:
			INTERPOLATION_QUALITY = RenderingHints.VALUE_INTERPOLATION_BILINEAR;
			break;
		case 2:
			INTERPOLATION_QUALITY = RenderingHints.VALUE_INTERPOLATION_BICUBIC;
			break;
		default:
			break;
		}
		frame1 = new JFrame();
		panel1 = new JPanel();
		frame1.setBounds(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer
				.parseInt(args[4]));
		setupFrame(frame1, panel1);

		// Arguments 5 to 8 are the second window's x, y, width and height. With six to eight
		// arguments the extras are ignored.
		if (args.length >= 9) {
			frame2 = new JFrame();
			panel2 = new JPanel();
			frame2.setBounds(Integer.parseInt(args[5]), Integer.parseInt(args[6]), Integer.parseInt(args[7]), Integer
					.parseInt(args[8]));
			setupFrame(frame2, panel2);
		}

		robot = new Robot();
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		Thread t = new Thread(instance);
		// A daemon thread does not keep the JVM alive; System.exit below ends the process anyway.
		t.setDaemon(true);
		t.start();
		while (true) {
			try {
				// A line is "x,y,w,h" or eight values for both regions, e.g. "0,0,800,600".
				// source1 is assigned only after its four numbers parse, so a malformed line keeps
				// the previous rectangle. source2 keeps its last value unless exactly eight values
				// are given.
				String line = input.readLine();
				// Any line containing "exit", or end of input, stops the loop.
				if (line == null || line.contains("exit"))
					break;
				String[] params = line.split(",");
				source1 = new Rectangle(Integer.parseInt(params[0]), Integer.parseInt(params[1]), Integer
						.parseInt(params[2]), Integer.parseInt(params[3]));
				if (params.length == 8) {
					source2 = new Rectangle(Integer.parseInt(params[4]), Integer.parseInt(params[5]), Integer
							.parseInt(params[6]), Integer.parseInt(params[7]));
				}
			} catch (Exception e) {
				System.err.println("Parsing problem");
				e.printStackTrace();
			}
		}

		System.exit(0);
	}

	/**
	 * Runs before the Robot and the capture thread exist. Closing either frame ends the process.
	 */
	private static void setupFrame(JFrame frame, JPanel panel) {
		Cursor moveCursor = new Cursor(Cursor.MOVE_CURSOR);

		frame.setTitle("IMPAX CloneView");
		frame.setLayout(new BorderLayout(0, 0));
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		panel.setDoubleBuffered(false);
		panel.setBackground(Color.BLACK);
		frame.getContentPane().setBackground(Color.BLACK);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setCursor(moveCursor);
		frame.setAlwaysOnTop(true);
		frame.setUndecorated(true);
		frame.addMouseMotionListener(instance);
		frame.addMouseListener(instance);
		frame.getRootPane().setBorder(BorderFactory.createLineBorder(Color.BLUE, 2));
		frame.setVisible(true);
	}

	/**
	 * Once source1 is set, the loop captures and repaints continuously with no pause, drawing
	 * straight onto each content pane's Graphics.
	 */
	public void run() {

		BufferedImage image1;
		BufferedImage image2 = null;
		Graphics2D graph1;
		Graphics2D graph2 = null;
		while (true) {
			if (source1 == null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			} else {
				image1 = robot.createScreenCapture(source1);
				if (source2 != null)
					image2 = robot.createScreenCapture(source2);

				// Only the width and height of this rectangle are used by fitRectangle; the fitted
				// origin is relative to the pane.
				Rectangle target = frame1.getContentPane().getBounds();
				graph1 = (Graphics2D) frame1.getContentPane().getGraphics();
				graph1.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
				// When the window is within 5% of the capture size the scale is near 1, so
				// nearest-neighbour sampling is used.
				if (almostEqual(source1, target)) {
					graph1.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
							RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
				} else {
					graph1.setRenderingHint(RenderingHints.KEY_INTERPOLATION, INTERPOLATION_QUALITY);
				}
				if (clearFrames) {
					graph1.setColor(Color.BLACK);
					graph1.setBackground(Color.BLACK);
					graph1.fillRect(0, 0, frame1.getWidth(), frame1.getHeight());
				}
				if (dragFrame != frame1) {
					target = fitRectangle(target, source1);
					// Draws the whole captured image into the fitted rectangle; transparent pixels
					// would show black.
					graph1.drawImage(image1, target.x, target.y,
							target.x + target.width, target.y + target.height, 0, 0, (int) source1.getWidth(),
							(int) source1.getHeight(), Color.black, null);
				}

				if (source2 != null && image2 != null && frame2 != null) {
					target = frame2.getContentPane().getBounds();
					graph2 = (Graphics2D) frame2.getContentPane().getGraphics();

					graph2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
					if (almostEqual(source2, target)) {
						graph2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
								RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
					} else {
						graph2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, INTERPOLATION_QUALITY);
					}
					if (clearFrames) {
						graph2.setColor(Color.BLACK);
						graph2.setBackground(Color.BLACK);
						graph2.fillRect(0, 0, frame2.getWidth(), frame2.getHeight());
					}
					if (dragFrame != frame2) {
						target = fitRectangle(target, source2);
						graph2.drawImage(image2, target.x, target.y,
								target.x + target.width, target.y + target.height, 0, 0, (int) source2.getWidth(),
								(int) source2.getHeight(), Color.black, null);
					}
				}
				// The marker goes into the first region containing the pointer, so source1 wins
				// when the regions overlap.
				Point mouse = MouseInfo.getPointerInfo().getLocation();
				if (source1.contains(mouse) && dragFrame == null) {
					drawMouse(mouse, source1, frame1, graph1);
				} else if (source2 != null && source2.contains(mouse) && dragFrame == null) {
					drawMouse(mouse, source2, frame2, graph2);
				}

				graph1.dispose();
				if (graph2 != null)
					graph2.dispose();
				clearFrames = false;
			}
		}

	}

	/**
	 * Maps a screen point into the window using the same scale and centring as fitRectangle.
	 * Example: a 1600x900 source in an 800x600 pane has the wider ratio, so ratio = 0.5, the image
	 * is 800x450 and shifty = 75. A pointer 400,200 from the source corner lands at 200,175 plus
	 * the pane origin.
	 */
	private void drawMouse(Point mouse, Rectangle source, JFrame target, Graphics2D graphics) {
		if (dragFrame == target)
			return;
		Rectangle targetB = target.getContentPane().getBounds();
		double ratio;
		int shiftx;
		int shifty;
		if ((double) source.width / (double) source.height > (double) targetB.width / (double) targetB.height) {
			// stretch width
			ratio = (double) (targetB.width) / source.width;
			shiftx = (targetB.width - (int) (source.width * ratio)) / 2;
			shifty = (targetB.height - (int) (source.height * ratio)) / 2;
		} else {
			// stretch height
			ratio = (double) targetB.height / source.height;
			shiftx = (targetB.width - (int) (source.width * ratio)) / 2;
			shifty = (targetB.height - (int) (source.height * ratio)) / 2;
		}
		int x = (int) ((mouse.x - source.x) * ratio + targetB.x + shiftx);
		int y = (int) ((mouse.y - source.y) * ratio + targetB.y + shifty);

		// A black 3x3 square inside a white 5x5 square, both centred one pixel up and left of the
		// mapped point.
		graphics.setColor(Color.WHITE);
		graphics.fillRect(x - 3, y - 3, 5, 5);
		graphics.setColor(Color.BLACK);
		graphics.fillRect(x - 2, y - 2, 3, 3);
	}

	/**
	 * Differences are relative to rect1. Example: widths 800 and 780 give 0.025, which is under
	 * 0.05. A zero rect1 width gives NaN or Infinity, so the result is false.
	 */
	private boolean almostEqual(Rectangle rect1, Rectangle rect2) {
		return (double) Math.abs(rect1.width - rect2.width) / rect1.width < 0.05
				&& (double) Math.abs(rect1.height - rect2.height) / rect1.height < 0.05;
	}

	/**
	 * Scales source uniformly to fit target and centres it, ignoring target's x and y. Example:
	 * source 400x800 into 800x600 has the taller ratio, so ratio = 0.75, the size is 300x600 and
	 * the result is (250,0,300,600).
	 */
	private Rectangle fitRectangle(Rectangle target, Rectangle source) {
		if ((double) source.width / (double) source.height > (double) target.width / (double) target.height) {
			// stretch width
			double ratio = (double) (target.width) / source.width;
			int width = (int) (source.width * ratio);
			int height = (int) (source.height * ratio);
			return new Rectangle((target.width - width) / 2, (target.height - height) / 2, width, height);
		} else {
			// stretch height
			double ratio = (double) target.height / source.height;
			int width = (int) (source.width * ratio);
			int height = (int) (source.height * ratio);
			return new Rectangle((target.width - width) / 2, (target.height - height) / 2, width, height);
		}
	}

	/**
	 * A move adds the pointer's offset from the press to the frame's starting location. Example:
	 * press at (500,300), frame at (100,100), pointer now at (520,310) puts the frame at
	 * (120,110).
	 */
	public void mouseDragged(MouseEvent e) {
		if (dragFrame != null) {
			dragFrame.setBounds(e.getXOnScreen() - dragStart.x + frameStart.x, e.getYOnScreen() - dragStart.y
					+ frameStart.y, dragFrame.getWidth(), dragFrame.getHeight());
			dragFrame.validate();
			printLocation();
		} else if (resizing) {
			Component source = e.getComponent();

			Point dragged = e.getPoint();
			// Screen coordinates are needed because the component itself moves while resizing,
			// which would shift component-relative points.
			SwingUtilities.convertPointToScreen(dragged, source);
			changeBounds(source, dragged);
			printLocation();
		}

	}

	/**
	 * Output uses the same order as the input lines: four values, or eight when a second window
	 * exists.
	 */
	private void printLocation() {
		clearFrames = true;
		Rectangle r1 = frame1.getBounds();
		String s = r1.x + "," + r1.y + "," + r1.width + "," + r1.height;
		if (frame2 != null) {
			Rectangle r2 = frame2.getBounds();
			s = s + "," + r2.x + "," + r2.y + "," + r2.width + "," + r2.height;
		}
		System.out.println(s);
	}

	/**
	 * Example: in a 200-pixel-wide frame, x = 196 exceeds 200 - 5 - 1 = 194, giving EAST. A y of 2
	 * is under 5, giving NORTH. Together they make 9, the north-east cursor.
	 */
	public void mouseMoved(MouseEvent e) {
		if (dragFrame != null)
			return;
		Component source = e.getComponent();
		Point location = e.getPoint();
		direction = 0;

		if (location.x < dragInsets.left)
			direction += WEST;

		if (location.x > source.getWidth() - dragInsets.right - 1)
			direction += EAST;

		if (location.y < dragInsets.top)
			direction += NORTH;

		if (location.y > source.getHeight() - dragInsets.bottom - 1)
			direction += SOUTH;

		//  Mouse is no longer over a resizable border

		if (direction == 0) {
			source.setCursor(sourceCursor);
		} else // use the appropriate resizable cursor
		{
			int cursorType = cursors.get(direction).intValue();
			Cursor cursor = Cursor.getPredefinedCursor(cursorType);

			source.setCursor(cursor);
		}

	}

	public void mouseEntered(MouseEvent e) {
		if (!resizing) {
			Component source = e.getComponent();
			sourceCursor = source.getCursor();
		}
	}

	public void mouseExited(MouseEvent e) {
		if (!resizing) {
			Component source = e.getComponent();
			source.setCursor(sourceCursor);
		}
	}

	/**
	 * A left press in the interior starts a move. A press with any button on an edge starts a
	 * resize, and other presses in the interior do nothing.
	 */
	public void mousePressed(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1 && direction == 0) {
			dragStart = e.getLocationOnScreen();
			dragFrame = (JFrame) e.getSource();
			frameStart = dragFrame.getLocation();

		} else if (direction != 0) {
			resizing = true;
			Component source = e.getComponent();

			//  Convert the event to a point on the screen

			pressed = e.getPoint();
			SwingUtilities.convertPointToScreen(pressed, source);
			// The press point and bounds are fixed here, and changeBounds always works from them,
			// so rounding does not accumulate during a drag.
			bounds = source.getBounds();

			//  Turn autoscrolls off while resizing, remembering the old value

			if (source instanceof JComponent) {
				JComponent jc = (JComponent) source;
				autoscrolls = jc.getAutoscrolls();
				jc.setAutoscrolls(false);
			}
		}
	}

	/**
	 * Releasing the left button ends a move; while resizing, a release of any button ends the
	 * resize and restores the saved cursor.
	 */
	public void mouseReleased(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1 && !resizing) {
			dragStart = null;
			dragFrame = null;
			frameStart = null;
		} else if (resizing) {
			resizing = false;
			Component source = e.getComponent();
			source.setCursor(sourceCursor);

			if (source instanceof JComponent) {
				JComponent jc = (JComponent) source;
				jc.setAutoscrolls(autoscrolls);
			}
		}

	}

	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * West and north edges move the origin and grow the size by the same amount; east and south
	 * only change the size. Example: bounds (100,100,300,200) dragged west from x = 100 to 80
	 * gives drag 20, x = 80 and width = 320.
	 */
	protected void changeBounds(Component source, Point current) {
		//  Values needed to accurately calculate the new bounds

		int x = bounds.x;
		int y = bounds.y;
		int width = bounds.width;
		int height = bounds.height;
		int oldWidth = width;
		int oldHeight = height;

		if (WEST == (direction & WEST)) {
			int drag = getDragDistance(pressed.x, current.x, snapping.width);
			drag = getDragBounded(drag, snapping.width, width, minimumSize.width);
			x -= drag;
			width += drag;
		}

		if (NORTH == (direction & NORTH)) {
			int drag = getDragDistance(pressed.y, current.y, snapping.height);
			drag = getDragBounded(drag, snapping.height, height, minimumSize.height);
			y -= drag;
			height += drag;
		}

		if (EAST == (direction & EAST)) {
			int drag = getDragDistance(current.x, pressed.x, snapping.width);
			drag = getDragBounded(drag, snapping.width, width, minimumSize.width);
			width += drag;
		}

		if (SOUTH == (direction & SOUTH)) {
			int drag = getDragDistance(current.y, pressed.y, snapping.height);
			drag = getDragBounded(drag, snapping.height, height, minimumSize.height);
			height += drag;
		}

		//  Sanity check for bounds with negative values

		if (width < 0) {
			width = oldWidth;
		}

		if (height < 0) {
			height = oldHeight;
		}

		source.setBounds(x, y, width, height);
		source.validate();
	}

	//  Determine how much the mouse moved since the initial press

	private int getDragDistance(int larger, int smaller, int snapSize) {
		int halfway = snapSize / 2;
		int drag = larger - smaller;
		drag += (drag < 0) ? -halfway : halfway;
		drag = (drag / snapSize) * snapSize;

		return drag;
	}

	//  Adjust the drag value so the dimension stays at least the minimum

	private int getDragBounded(int drag, int snapSize, int dimension, int minimum) {
		while (dimension + drag < minimum) {
			drag += snapSize;
		}

		return drag;
	}
}
