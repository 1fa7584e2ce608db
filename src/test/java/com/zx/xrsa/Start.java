/*
 * Runs the app interactively from a terminal: each line read from standard input is split into a
 * verb and up to two arguments and handed to one Phone method. Phone is started only after the run
 * choice is known. Any error a command throws is printed to standard output and followed by a
 * Phone step, so a bad command leaves the session running.
 */
package com.zx.xrsa;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The app on a terminal (see ./start): the first line, or -Drun=first|later, chooses the first run or a later
 * run; then one command a line, and the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * Printed at start and for any unknown non-empty verb.
	 */
	static final String HELP = "tap ID|TEXT, type ID|dialog TEXT, row ID N, dialog TEXT|N, back, pull ID down|up|left|right, scroll ID top|bottom, gesture ID 0125,"
			+ " shake, camera FILE, home, rotate, network on|off, expire, wait, quit";

	@Test
	public void run() throws Exception {
		// With -Dlog=true, Robolectric's log output goes to the console.
		if (Boolean.getBoolean("log")) {
			ShadowLog.stream = System.out;
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String run = System.getProperty("run");
		if (run == null || run.length() == 0) {
			System.out.println("first run or later run? [first/later]");
			run = in.readLine();
		}
		Phone p = new Phone();
		p.show = true;
		System.out.println(HELP);
		// Only an answer whose trimmed text starts with "l" (such as "later") gives a later run;
		// end of input at the question gives a first run.
		p.start(run == null || !run.trim().startsWith("l"));
		String line;
		// prompt always returns true and prints "> " before each read, so the loop ends only on
		// end of input or quit.
		while (prompt() && (line = in.readLine()) != null) {
			// The limit of 3 keeps spaces in the last argument: "type et_name hello world" gives
			// a[2] = "hello world".
			String[] a = line.trim().split("\\s+", 3);
			try {
				if (a[0].equals("tap")) {
					p.tap(a[1]);
				} else if (a[0].equals("type")) {
					p.type(a[1], a.length > 2 ? a[2] : "");
				} else if (a[0].equals("row")) {
					p.row(a[1], Integer.parseInt(a[2]));
				} else if (a[0].equals("dialog")) {
					// Six characters is the length of "dialog" (and of "camera" below), so "dialog
					// OK" passes "OK".
					p.dialog(line.trim().substring(6).trim());
				} else if (a[0].equals("back")) {
					p.back();
				} else if (a[0].equals("pull")) {
					p.pull(a[1], a[2]);
				} else if (a[0].equals("scroll")) {
					p.scroll(a[1], a[2]);
				} else if (a[0].equals("gesture")) {
					p.gesture(a[1], a[2]);
				} else if (a[0].equals("shake")) {
					p.shake();
				} else if (a[0].equals("camera")) {
					p.camera(line.trim().substring(6).trim());
				} else if (a[0].equals("home") || a[0].equals("return")) {
					p.home();
				} else if (a[0].equals("network")) {
					p.network(a[1].equals("on")).step();
				} else if (a[0].equals("rotate")) {
					p.rotate();
				} else if (a[0].equals("expire")) {
					p.expire();
				} else if (a[0].equals("wait")) {
					p.waitIdle();
				} else if (a[0].equals("quit")) {
					break;
				} else if (a[0].length() > 0) {
					System.out.println(HELP);
				}
			} catch (Throwable t) {
				t.printStackTrace(System.out);
				try {
					p.step();
				} catch (Throwable u) {
					u.printStackTrace(System.out);
				}
			}
		}
	}

	static boolean prompt() {
		System.out.print("> ");
		System.out.flush();
		return true;
	}
}
