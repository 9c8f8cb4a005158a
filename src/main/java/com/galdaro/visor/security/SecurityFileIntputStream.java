/*
 * File input stream that undoes ProtecSecurity.encrypt on the bytes returned by its first read
 * call; every later read is passed through unchanged.
 */
package com.galdaro.visor.security;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SecurityFileIntputStream extends FileInputStream {

	private boolean stop = false;

	public SecurityFileIntputStream(File file) throws FileNotFoundException {
		super(file);
	}

	public SecurityFileIntputStream(FileDescriptor fd) {
		super(fd);
	}

	public SecurityFileIntputStream(String path) throws FileNotFoundException {
		super(path);
	}
	
	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		
		int byteReads = super.read(buffer, byteOffset, byteCount);

		// Decoding starts at index 0 of the array, not at byteOffset, and covers the first
		// key-length bytes whatever count was read.
		clearSecurity(buffer, byteOffset, byteCount);

		return byteReads;
	}
	
	@Override
	public int read(byte[] buffer) throws IOException {
		int byteReads = super.read(buffer);
		
		clearSecurity(buffer, 0, buffer.length);
		
		return byteReads;
	}

	private void clearSecurity(byte[] buffer, int byteOffset, int byteCount) {
		if (!stop) {
			ProtecSecurity sign = new ProtecSecurity();
			sign.decode(buffer);
			// One-shot flag: only the file's first chunk carries the encoding, matching the output
			// stream, which encodes only its first write.
			stop = true;
		}
	}

}
