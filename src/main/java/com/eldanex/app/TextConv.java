/*
 * Provides the shared window for a text conversion: a source area, a convert button and a result
 * area, plus Clear, Paste and Copy buttons. init lays these out and starts a worker thread.
 * Pressing convert calls the synchronized convert(), which notifies that worker through the
 * object's monitor; the worker then runs the subclass's convert(String) on the source text and
 * shows the result. destroy clears thread to stop the worker, and performMain hosts the applet in
 * a Frame so subclasses also run standalone.
 */
package com.eldanex.app;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public abstract class TextConv extends Applet implements Runnable {
	protected TextArea
	sourceArea=new TextArea(),
	destArea=new TextArea();
	protected Button
	clearButton=new Button("Clear"),
	pasteButton=new Button("Paste"),
	copyButton=new Button("Copy"),
	convertButton=new Button("\u25bc");

	/**
	 * run keeps looping only while this still names the running thread; volatile lets the worker
	 * see it cleared.
	 */
	protected volatile Thread thread;
	/**
	 * Holds the monitor only to wake the worker waiting in run; the conversion itself happens on
	 * that worker, not on the event thread.
	 */
	public synchronized void convert() {
		notify();
	}
	public abstract String convert(String src);
	public synchronized void copy() {
		try {
			String s=destArea.getText();
			if (s.length()>0)
				getToolkit().getSystemClipboard().setContents(
				new StringSelection(s), null);
		} catch (Exception e) {
		}
	}
	public synchronized void destroy() {
		// Ends the worker started by init(): run() leaves its loop once thread is no longer it.
		thread=null;
		notify();
	}
	
	/**
	 * False when with does not fit in s from index.
	 */
	public boolean equals(char[] s, int index, String with) {
		if (index+with.length()>s.length) return false;
		for (int i=0;i<with.length();i++) {
			if (s[index++]!=with.charAt(i)) return false;
		}
		return true;
	}
	public String getTitle() {
		return "TextConv";
	}
	public void init() {
		GridBagLayout gb=new GridBagLayout();
		GridBagConstraints gbc=new GridBagConstraints();
		setLayout(gb);
		FlowLayout fl;
		Container buttonPanel=new Panel(fl=new FlowLayout(FlowLayout.LEFT));
		fl.setHgap(0);
		fl.setVgap(0);
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.weightx=0;
		gbc.weighty=0;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gb.setConstraints(buttonPanel, gbc);
		add(buttonPanel);
		buttonPanel.add(clearButton);
		buttonPanel.add(pasteButton);
		buttonPanel.add(copyButton);
		gbc.gridx=0;
		gbc.gridy=1;
		gbc.weightx=1;
		gbc.weighty=1;
		gbc.fill=GridBagConstraints.BOTH;
		gb.setConstraints(sourceArea, gbc);
		add(sourceArea);
		gbc.gridy=2;
		gbc.weighty=0;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gb.setConstraints(convertButton, gbc);
		add(convertButton);
		gbc.gridy=3;
		gbc.weighty=1;
		gbc.fill=GridBagConstraints.BOTH;
		gb.setConstraints(destArea, gbc);
		add(destArea);
		convertButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				convert();
			}
		});
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sourceArea.setText("");
				destArea.setText("");
			}
		});
		pasteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				paste();
			}
		});
		copyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copy();
			}
		});
		
		thread=new Thread(this);
		thread.start();
	}
	public synchronized void paste() {
		try {
			// Only text contents are taken; a non-text or empty clipboard leaves the source area
			// unchanged, with any exception swallowed.
			String s=(String) getToolkit().getSystemClipboard().getContents(null)
			.getTransferData(DataFlavor.stringFlavor);
			if (s.length()>0) sourceArea.setText(s);
		} catch (Exception e) {
		}
	}
	protected static void performMain(TextConv conv) {
		try {
			Frame frame=new Frame(conv.getTitle());
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent we) {
					System.exit(0);
				}
			});
			frame.add(conv, BorderLayout.CENTER);
			conv.init();
			frame.pack();
			frame.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Replaces every occurrence of what in src by rebuilding the char array at each match.
	 * Scanning resumes after the inserted text, so it is never matched again: replacing "a" with
	 * "aa" in "aba" gives "aabaa". what must be non-empty, since its first char is read.
	 */
	public void replace(StringBuffer src, String what, String with) {
		char[] c=new char[src.length()];
		src.getChars(0, c.length, c, 0);
		for (int i=0;i<c.length;) {
			if (c[i]==what.charAt(0)&&equals(c, i, what)) {
				char[] newc=new char[c.length-what.length()+with.length()];
				System.arraycopy(c, 0, newc, 0, i);
				System.arraycopy(c, i+what.length(), newc, i+with.length(), c.length-(i+what.length()));
				with.getChars(0, with.length(), newc, i);
				c=newc;
				i+=with.length();
			} else {
				i++;
			}
		}
		src.setLength(0);
		src.append(c);
	}

	public void run() {
		try {
		while (thread==Thread.currentThread()) {
			synchronized (this) {
				wait();
			}
			// Conversion runs outside the monitor, so the synchronized copy and paste are not
			// blocked meanwhile, and the button stays disabled until it finishes.
			convertButton.setEnabled(false);
			// Empty source text is skipped, leaving the previous result shown.
			if (sourceArea.getText().length()>0) destArea.setText(convert(sourceArea.getText()));
			convertButton.setEnabled(true);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
