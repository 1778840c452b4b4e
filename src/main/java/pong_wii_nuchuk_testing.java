/*
 * Reads comma-separated integer lines from the first serial port and redraws them each frame as
 * labelled bar charts with running minimum and maximum marks, plus two round indicators.
 * serialEvent swaps in a new data array whenever a newline-terminated line arrives. draw takes
 * that array, widens each channel's min and max, then clears and repaints every element. setup
 * must run first to open the port and seed the min and max arrays.
 */
import processing.core.PApplet;
import processing.core.PFont;
import processing.serial.Serial;

public class pong_wii_nuchuk_testing extends PApplet {

	Serial myPort;
	PFont font;
	// sensor datas read from serial port
	int SensorCount = 12;
	int[] data = new int[SensorCount];
	String[] datastr = { "rAX", "rAY", "rAZ", "rJX", "rJY", "nAX", "nAY", "nAZ",
			"nJX", "nJY", "C", "Z" };
	int[] datamin = new int[SensorCount];
	int[] datamax = new int[SensorCount];
	int[][] confvalues = { { 300, 700, 0xFFFF0000 }, { 300, 700, 0xFF00FF00 },
			{ 300, 700, 0xFF0000FF }, { 24, 227, 0xFF668014 },
			{ 24, 227, 0xFFFFE303 }, { -90, 90, 0xFFFF0000 },
			{ -90, 90, 0xFF00FF00 }, { -90, 90, 0xFF0000FF },
			{ -127, 127, 0xFF668014 }, { -127, 127, 0xFFFFE303 } };

	// offsets
	int maxH1 = 200;
	int maxH2 = 100;
	int yoff1 = 100;
	int yoff2 = 200;
	int toff = 100;
	int offsetx;

	public void setup() {

		size(550, 400);
		smooth();
		background(255);

		font = loadFont("ArialMT-10.vlw");
		textFont(font);

		myPort = new Serial(this, Serial.list()[0], 38400);
		// don't generate a serialEvent() unless you get a newline character:
		myPort.bufferUntil('\n');
		// Only the ten channels with a confvalues row are seeded, max at its lower bound and min
		// at its upper bound, so real readings widen them from there; channels 10 and 11 start at
		// 0 for both.
		for (int i = 0; i < confvalues.length; i++) {
			datamax[i] = confvalues[i][0];
			datamin[i] = confvalues[i][1];
		}

	}

	public void draw() {

		// serialEvent replaces data on the serial thread: this frame keeps the one it started with.
		int[] data = this.data;
		// A line with a different field count is skipped, since every loop below indexes datamax,
		// datamin and datastr by the same position.
		if (data.length == SensorCount) {
			for (int i = 0; i < data.length; i++) {
				if (data[i] > datamax[i])
					datamax[i] = data[i];
				if (data[i] < datamin[i])
					datamin[i] = data[i];
			}
			fill(255);
			stroke(255);
			rect(0, 0, width, height);
			fill(0);
			stroke(0);
			text("Data:", 5, (height - toff) + 45);
			text("max :", 5, (height - toff) + 30);
			text("min :", 5, (height - toff) + 15);
			offsetx = 40;
			for (int i = 0; i < data.length; i++) {
				text(datastr[i], offsetx, (height - toff) + 60);
				offsetx += 40;
			}
			offsetx = 40;
			for (int i = 0; i < confvalues.length; i++) {
				text(data[i], offsetx, (height - toff) + 45);
				text(datamax[i], offsetx, (height - toff) + 30);
				text(datamin[i], offsetx, (height - toff) + 15);
				offsetx += 40;
			}
			// draw remote data
			offsetx = 40;
			for (int i = 0; i < 5; i++) {
				fill(confvalues[i][2]);
				// Height is value times maxH1 over the upper bound, using integer division: 500 *
				// 200 / 700 = 142 pixels, rising from the baseline at height - yoff1 = 300.
				rect(offsetx + 2, height - yoff1 - data[i] * maxH1
						/ confvalues[i][1], 22, data[i] * maxH1
						/ confvalues[i][1]);
				line(offsetx, height - yoff1 - datamin[i] * maxH1
						/ confvalues[i][1], offsetx + 26, height - yoff1
						- datamin[i] * maxH1 / confvalues[i][1]);
				line(offsetx, height - yoff1 - datamax[i] * maxH1
						/ confvalues[i][1], offsetx + 26, height - yoff1
						- datamax[i] * maxH1 / confvalues[i][1]);
				offsetx += 40;
			}
			// draw nunchuk data
			offsetx = 240;
			for (int i = 5; i < confvalues.length; i++) {
				fill(confvalues[i][2]);
				// Nunchuk readings can be negative, giving a negative height, so the bar grows
				// down from the baseline: -45 * 100 / 90 = -50.
				rect(offsetx + 2, height - yoff2 - data[i] * maxH2
						/ confvalues[i][1], 22, data[i] * maxH2
						/ confvalues[i][1]);
				line(offsetx, height - yoff2 - datamin[i] * maxH2
						/ confvalues[i][1], offsetx + 26, height - yoff2
						- datamin[i] * maxH2 / confvalues[i][1]);
				line(offsetx, height - yoff2 - datamax[i] * maxH2
						/ confvalues[i][1], offsetx + 26, height - yoff2
						- datamax[i] * maxH2 / confvalues[i][1]);
				offsetx += 40;
			}

			fill(0);
			stroke(0);
			offsetx = 440;
			// Covers only indices 10 and 11, the two channels with no confvalues row.
			for (int i = confvalues.length; i < SensorCount; i++) {
				fill(0);
				text(data[i], offsetx, (height - toff) + 45);
				// A reading of 1 gives opaque green and 0 gives a fill of 0.
				fill(0xFF00FF00 * data[i]);
				ellipse(offsetx + 15, height - yoff2, 15, 15);
				offsetx += 40;
			}

		}
	}

	public void serialEvent(Serial p) {
		String inString = p.readStringUntil('\n');
		// A null read keeps the previous array, so draw repeats the last values.
		if (inString != null)
			data = parseInt(split(trim(inString), ","));
	}

	public static void main(String[] args) {
		PApplet.main(new String[] { "--bgcolor=#ECE9D8", "pong_wii_nuchuk_testing" });
	}

}
