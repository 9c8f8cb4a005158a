/*
 * Buffered output stream that passes the first block written through ProtecSecurity.encrypt before
 * buffering it.
 */
package com.galdaro.visor.security;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SecurityBufferedOutputStream extends BufferedOutputStream {

	boolean stop = false;
	
	public SecurityBufferedOutputStream(OutputStream out) {
		super(out);
	}

	public SecurityBufferedOutputStream(OutputStream out, int size) {
		super(out, size);
	}
	
	@Override
	public synchronized void write(byte[] buffer, int offset, int length)
			throws IOException {
		clearSecurity(buffer, offset, length);
		super.write(buffer, offset, length);
	}
	
	@Override
	public void write(byte[] buffer) throws IOException {
		clearSecurity(buffer, 0, buffer.length);
		super.write(buffer);
	}
	
	private void clearSecurity(byte[] buffer, int offset, int length) {
		if (!stop) {
			ProtecSecurity sign = new ProtecSecurity();
			sign.encrypt(buffer);
			// Set on the first call so later writes go out unchanged, and so the inherited
			// write(byte[]), which forwards to write(byte[],int,int), does not encode the same
			// array twice.
			stop = true;
		}
	}
	
}
