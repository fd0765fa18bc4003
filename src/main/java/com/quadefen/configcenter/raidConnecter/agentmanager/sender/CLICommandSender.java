/*
 * Writes command lines to a BufferedWriter, which CLIConnecter points at the child process's
 * stdin, and keeps a history of each command it attempts. Each command is recorded, written with
 * "\r\n" and flushed at once. Once setLive(false) is called, sendCommand ignores its input. A
 * read-write lock guards the history and the live flag.
 */
package com.quadefen.configcenter.raidConnecter.agentmanager.sender;

import com.quadefen.configcenter.util.CommonUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CLICommandSender {
	private BufferedWriter writer;
	private Vector<String> sendcommands = new Vector<String>();
	private volatile boolean live = true;

	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private Lock r = lock.readLock();
	private Lock w = lock.writeLock();

	public CLICommandSender(BufferedWriter bufferedWriter) {
		writer = bufferedWriter;
	}

	public void sendCommand(String command) {

		if (isLive()) {
			try {

				// Side effect: any command containing "update fw" sets CommonUtil.iseditor to
				// true.
				if (command.contains("update fw"))
					CommonUtil.iseditor = true;

				// Recorded before the write, so a command whose write fails still stays in the
				// history.
				writeData(command);

				writer.write(command + "\r\n");
				writer.flush();
				
			} catch (IOException e) {
				// Write failures are dropped and the caller is not told.
				return;
			}
		}

	}

	private void writeData(String command) {

		w.lock();
		try {
			sendcommands.add(command + "\r\n");
		} finally {
			w.unlock();
		}
	}

	public Vector<String> getSendcommands() {
		r.lock();
		try {
			// Returns the internal Vector itself; the lock covers only reading the reference, not
			// later iteration.
			return this.sendcommands;
		} finally {
			r.unlock();
		}
	}

	public void removeAll() {
		w.lock();
		try {
			this.sendcommands.clear();
		} finally {
			w.unlock();
		}

	}

	public boolean isLive() {
		r.lock();
		try {
			return live;
		} finally {
			r.unlock();
		}
	}

	public void setLive(boolean live) {
		w.lock();
		try {
			this.live = live;
		} finally {
			w.unlock();
		}

	}
}
