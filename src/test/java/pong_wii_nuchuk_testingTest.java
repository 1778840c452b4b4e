/*
 * Runs a Processing sketch end to end against the stub process and checks its parsed readings,
 * extremes and drawn pixels. Each test starts by writing START to the readings file, starting the
 * stub on that file and waiting for the serial device to appear. It then launches the sketch and
 * waits until three frames have run and data holds START. Tests change the readings with send and
 * poll sketch fields through waitFor. stop disposes the sketch, then its window, then ends the
 * stub.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.*;

import processing.core.PApplet;
import processing.core.PImage;
import processing.serial.Serial;

// Runs the sketch as its main does, on the port of the Arduino's stand-in, stubs/nunchuk.
public class pong_wii_nuchuk_testingTest {

	/**
	 * Each reading has twelve comma-separated fields; NEXT differs from START so a change in data
	 * can be seen.
	 */
	static final String START = "350,480,610,128,130,45,-40,75,10,-60,1,0";
	static final String NEXT = "600,350,690,30,220,60,-70,-15,120,-110,0,1";
	File readings = new File("target/readings.txt");
	Process nunchuk;
	pong_wii_nuchuk_testing sketch;
	int posts;
	/**
	 * Written in post on the sketch's thread and read by the test thread while polling.
	 */
	volatile PImage frame;

	@Before
	public void start() throws Exception {
		// Written before the stub starts, so the first line it can serve is START.
		send(START);
		nunchuk = new ProcessBuilder("stubs/nunchuk", readings.getPath()).inheritIO().start();
		waitFor(() -> new File("/dev/ttyACM0").exists());
		sketch = new pong_wii_nuchuk_testing();
		PApplet.runSketch(new String[] { "--bgcolor=#ECE9D8", "pong_wii_nuchuk_testing" }, sketch);
		waitFor(() -> sketch.frameCount > 2 && str(sketch.data).equals(START));
	}

	@After
	public void stop() throws Exception {
		sketch.dispose();
		sketch.frame.dispose();
		nunchuk.destroy();
		nunchuk.waitFor();
	}

	void send(String... lines) throws Exception {
		Files.write(readings.toPath(), Arrays.asList(lines));
	}

	static String str(int[] values) {
		return PApplet.join(PApplet.str(values), ",");
	}

	void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 200 tries 50 ms apart, about 10 seconds; the assert calls the condition once more
		// after the loop.
		for (int i = 0; i < 200 && !condition.call(); i++)
			Thread.sleep(50);
		assertTrue("timed out", condition.call());
	}

	public void post() {
		// The first post may end a draw already under way at registration; the second belongs to a
		// draw that began after it.
		if (++posts == 2)
			frame = sketch.get();
	}

	// The second frame from now on, so that its draw began after this call.
	PImage frame() throws Exception {
		posts = 0;
		frame = null;
		sketch.registerMethod("post", this);
		waitFor(() -> frame != null);
		sketch.unregisterMethod("post", this);
		return frame;
	}

	@Test
	public void startOpensWindowFontAndFirstPort() throws Exception {
		assertEquals(550, sketch.width);
		assertEquals(400, sketch.height);
		assertSame(sketch.font, sketch.g.textFont);
		assertEquals(10, sketch.font.getSize());
		assertEquals("/dev/ttyACM0", Serial.list()[0]);
		assertEquals(Serial.list()[0], sketch.myPort.port.getPortName());
		assertTrue(sketch.myPort.port.isOpened());
	}

	@Test
	public void serialEventTakesEachLineIntoData() throws Exception {
		send(NEXT);
		waitFor(() -> str(sketch.data).equals(NEXT));
	}

	@Test
	public void drawShowsBarsAndCircles() throws Exception {
		PImage shown = frame();
		// rAX 350 is a red bar of 350 * 200 / 700 = 100 px up from y 300; C 1 is green, Z 0 black.
		assertEquals(0xFFFF0000, shown.get(53, 205));
		assertEquals(0xFFFFFFFF, shown.get(53, 195));
		assertEquals(0xFF00FF00, shown.get(455, 200));
		assertEquals(0xFF000000, shown.get(495, 200));
	}

	@Test
	public void drawKeepsRunningMinAndMax() throws Exception {
		// Both lines bracket START, so the extremes so far need not have taken it in yet.
		String[] lines = { "300,650,500,200,200,-50,30,-10,50,-100,1,1", "600,350,690,30,100,60,-60,90,-20,90,0,0" };
		// Expected extremes are the current ones folded with every field of both lines.
		int[] min = sketch.datamin.clone(), max = sketch.datamax.clone();
		for (String line : lines) {
			int[] values = PApplet.parseInt(line.split(","));
			for (int i = 0; i < values.length; i++) {
				min[i] = Math.min(min[i], values[i]);
				max[i] = Math.max(max[i], values[i]);
			}
		}
		send(lines);
		waitFor(() -> Arrays.equals(min, sketch.datamin) && Arrays.equals(max, sketch.datamax));
	}

	@Test
	public void lineWithAnotherFieldCountLeavesFrameAndExtremes() throws Exception {
		PImage before = frame();
		String min = str(sketch.datamin), max = str(sketch.datamax);
		send("300,300,300,24,24,-90,-90,-90,-127,-127,0");
		// Eleven fields in data show the short line was read before the frame is compared.
		waitFor(() -> sketch.data.length == 11);
		assertArrayEquals(before.pixels, frame().pixels);
		assertEquals(min, str(sketch.datamin));
		assertEquals(max, str(sketch.datamax));
	}

	@Test
	public void readWithNoWholeLineIsSkipped() throws Exception {
		// Clearing the buffer leaves serialEvent no whole line, so data must stay START.
		sketch.myPort.clear();
		sketch.serialEvent(sketch.myPort);
		assertEquals(START, str(sketch.data));
		send(NEXT);
		waitFor(() -> str(sketch.data).equals(NEXT));
	}
}
