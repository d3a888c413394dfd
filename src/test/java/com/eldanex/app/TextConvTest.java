/*
 * Drives the Compress and Expand applets both through their windows and directly. It checks that
 * Compress emits unpadded Base64 of gzipped UTF-8, that Expand reverses it and reports bad input,
 * and that the clear, copy, paste and replace helpers work. Each window test opens its applet
 * through start, which waits until the applet's worker thread is parked. Before every convert
 * click, press repeats that wait. The After hook disposes every frame, and start only accepts
 * showing frames, so earlier tests' windows are never picked up.
 */
package com.eldanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Button;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Test;

/** Needs an X display: run under xvfb-run -a where there is none. */
public class TextConvTest {
	/**
	 * Multibyte characters and a newline make the round trip exercise UTF-8 encoding and line
	 * breaks, not just ASCII.
	 */
	static final String TEXT="Grüße, 日本語 — ½ €\nzweite Zeile";

	@After
	public void closeWindows() {
		for (Frame f:Frame.getFrames()) f.dispose();
	}

	/** Starts the program by its main, as a user would, and returns the applet of its new window. */
	static TextConv start(String title) throws Exception {
		if (title.equals("Compress")) Compress.main(new String[0]); else Expand.main(new String[0]);
		for (Frame f:Frame.getFrames()) {
			// Disposed frames from earlier tests stay in getFrames, so isShowing filters them out.
			if (f.isShowing()&&f.getTitle().equals(title)) {
				TextConv app=(TextConv) f.getComponent(0);
				idle(app);
				return app;
			}
		}
		throw new AssertionError(title+" opened no window");
	}
	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms and fails after 10 seconds.
		for (long end=System.currentTimeMillis()+10000;!done.getAsBoolean();Thread.sleep(10)) {
			if (System.currentTimeMillis()>end) throw new AssertionError("timed out");
		}
	}
	static void click(Button b) {
		// Dispatches straight to the button, with its label as the action command, so no real
		// mouse input is needed.
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
	}
	/** Waits until the worker waits to be woken by ▼. */
	static void idle(TextConv app) throws InterruptedException {
		await(() -> app.thread.getState()==Thread.State.WAITING);
	}
	static void press(TextConv app) throws InterruptedException {
		idle(app);
		click(app.convertButton);
	}
	static String convert(TextConv app, String src) throws InterruptedException {
		app.sourceArea.setText(src);
		// Emptying the result first lets convert treat any non-empty destination text as the new
		// output.
		app.destArea.setText("");
		press(app);
		await(() -> app.destArea.getText().length()>0);
		return app.destArea.getText();
	}
	static String gunzip(byte[] data) throws Exception {
		return new String(new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes(), "UTF-8");
	}

	@Test
	public void eachProgramOpensItsWindow() throws Exception {
		assertEquals(Compress.class, start("Compress").getClass());
		assertEquals(Expand.class, start("Expand").getClass());
	}

	@Test
	public void compressGivesUnpaddedBase64OfGzippedUtf8() throws Exception {
		String out=convert(start("Compress"), TEXT);
		byte[] gz=Base64.getDecoder().decode(out);
		// A length that is not a multiple of 3 means standard Base64 would end in '=', so the next
		// assertion actually tests that the padding is dropped.
		assertNotEquals(0, gz.length%3);
		assertEquals(-1, out.indexOf('='));
		assertEquals(TEXT, gunzip(gz));
	}

	@Test
	public void expandRestoresCompressedTextAndReportsNonGzip() throws Exception {
		TextConv expand=start("Expand");
		assertEquals(TEXT, convert(expand, convert(start("Compress"), TEXT)));
		// Input that is not gzip must yield the fixed failure prefix followed directly by the
		// exception message.
		assertEquals("Fail to convert.Not in GZIP format", convert(expand, "bm90IGd6aXA"));
	}

	@Test
	public void base64TailsAndPaddedWrappedInput() throws Exception {
		Compress compress=new Compress();
		Expand expand=new Expand();
		Set<Integer> tails=new HashSet<Integer>();
		for (String t:new String[] {"a", "ab", "abc", TEXT}) {
			String out=compress.convert(t);
			byte[] gz=Base64.getDecoder().decode(out);
			tails.add(gz.length%3);
			assertEquals(Base64.getEncoder().withoutPadding().encodeToString(gz), out);
			// The MIME encoder pads and wraps lines with CRLF, so Expand must accept both.
			assertEquals(t, expand.convert(Base64.getMimeEncoder().encodeToString(gz)));
		}
		// Together the four inputs give gzip lengths with remainders 0, 1 and 2, covering every
		// Base64 tail case.
		assertEquals(3, tails.size());
	}

	@Test
	public void clearEmptiesBothAreasAndEmptySourceKeepsResult() throws Exception {
		TextConv app=start("Compress");
		convert(app, TEXT);
		click(app.clearButton);
		assertEquals("", app.sourceArea.getText());
		assertEquals("", app.destArea.getText());
		app.destArea.setText("kept");
		press(app);
		// The pause gives the worker time to act on the empty source; idle then waits until it has
		// parked again.
		Thread.sleep(300);
		idle(app);
		assertEquals("kept", app.destArea.getText());
	}

	@Test
	public void copyThenPasteInAnotherWindow() throws Exception {
		TextConv compress=start("Compress"), expand=start("Expand");
		String out=convert(compress, TEXT);
		click(compress.copyButton);
		assertEquals(out, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		click(expand.pasteButton);
		assertEquals(out, expand.sourceArea.getText());
	}

	@Test
	public void replaceSkipsInsertedTextAndShortTails() {
		TextConv app=new Compress();
		StringBuffer sb=new StringBuffer("abcab");
		app.replace(sb, "ab", "x");
		assertEquals("xcx", sb.toString());
		sb=new StringBuffer("banana");
		app.replace(sb, "an", "X");
		// In "banana" both "an" matches become "X", and the leftover "a" is shorter than the
		// pattern, so it is kept.
		assertEquals("bXXa", sb.toString());
	}
}
