/*
 * Asks a time server over UDP on port 123, the standard NTP port, and returns the server's
 * transmit timestamp as formatted by NtpMessage.timestampToString. Each attempt waits up to 3
 * seconds for a reply, and a timeout moves on to the next attempt. The result is null if the host
 * does not resolve, if every attempt times out, or if another I/O error ends the loop.
 */
package com.quadefen.configcenter.informationData.wizarddata;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

public class ConnectNtp {
	public String connect(String ip) {
		String rs = null;

		int retry = 2;
		int port = 123;
		int timeout = 3 * 1000;
		InetAddress ipv4Addr = null;
		try {
			ipv4Addr = InetAddress.getByName(ip);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			return rs;
		}
		// -1 = no answer yet, 1 = server answered
		int serviceStatus = -1;
		DatagramSocket socket = null;

		responseTime = -1L;

		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(timeout);

			// With retry at 2, attempts 0, 1 and 2 give at most three tries, and the loop stops
			// once serviceStatus becomes 1.
			for (int attempts = 0; attempts <= retry && serviceStatus != 1; attempts++) {
				try {
					byte[] data = new NtpMessage().toByteArray();

					DatagramPacket outgoing = new DatagramPacket(data, data.length, ipv4Addr, port);
					long sentTime = System.currentTimeMillis();
					socket.send(outgoing);
					// Uses data as the receive buffer, so the reply overwrites the request bytes
					// and is capped at the request's length.
					DatagramPacket incoming = new DatagramPacket(data, data.length);
					socket.receive(incoming);
					responseTime = System.currentTimeMillis() - sentTime;

					NtpMessage msg = new NtpMessage(incoming.getData());

					rs = NtpMessage.timestampToString(msg.transmitTimestamp); // 服务器发出应答的时间(参考时间只是它上次同步的时间)

					serviceStatus = 1;

				} catch (InterruptedIOException e) {
					// timed out, try again
				}
			}

		} catch (NoRouteToHostException nrthe) {
			System.out.println("No route to host exception for address: " + ipv4Addr);
		} catch (ConnectException ce) {
			ce.fillInStackTrace();
			System.out.println("Connection exception for address: " + ipv4Addr);
		} catch (IOException ioe) {
			ioe.fillInStackTrace();
			System.out.println("IOException while polling address: " + ipv4Addr);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}

		return rs;

	}

	private long responseTime;

}
