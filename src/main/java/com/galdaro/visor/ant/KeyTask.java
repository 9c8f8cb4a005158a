/*
 * Command-line tool that takes a PlistBuddy path, a plist path, a key name and a flag. It prints
 * the key's value from the plist, encodes it with KeyCoder, checks that KeyDecoder restores it,
 * and writes the encoded value back with a Set command. It exits with 0 on success, or on a
 * missing key when the flag is not "1"; every other failure exits with 1.
 */
package com.galdaro.visor.ant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class KeyTask {

	private static String mSRCPlistBuddy;
	private static String mSRCPlist;
	
	public static void main (String[] args) {
		
		// At least four arguments are needed; fewer throw ArrayIndexOutOfBoundsException before
		// any work is done.
		mSRCPlistBuddy = args[0];
		mSRCPlist = args[1];
		
		String keyToEncrypt = args[2];
		
		// Only "1", in any letter case, makes a missing key a failure.
		boolean failIfKeyNotExist = args[3].equalsIgnoreCase("1");
		
		StringBuffer exitBuffer = new StringBuffer();
		StringBuffer errorBuffer = new StringBuffer();
		
		if (read(keyToEncrypt, mSRCPlistBuddy, mSRCPlist, exitBuffer, errorBuffer)) {
			String keyValue = exitBuffer.toString();
			String keyEncrypted = KeyCoder.encrypt(keyValue);
			String keyDecrypted = KeyDecoder.decrypt(keyEncrypted);
			
			// The comparison ignores case, so the round-trip check still passes if letter case
			// changed.
			if (!keyValue.equalsIgnoreCase(keyDecrypted)) {
				System.err.println("Fallo en la encriptación.");
				System.exit(1);
			}
			
			StringBuffer exitBuffer1 = new StringBuffer();
			if (!replace(keyToEncrypt, keyEncrypted, mSRCPlistBuddy, mSRCPlist, exitBuffer1, errorBuffer)) {
				System.exit(1);
			}
		}
		else {
			// A missing key is recognised from PlistBuddy's error text, not from its exit code.
			if (errorBuffer.toString().contains("Does Not Exist")) {
				System.out.println("La clave no existe: " + keyToEncrypt);
				System.exit(failIfKeyNotExist ? 1 : 0);
			}
			
			System.out.println(errorBuffer.toString());
			System.exit(1);
		}
		
		System.exit(0);
	}
	
	@SuppressWarnings("unused")
	private static void SimpleTestUnit () {
		StringBuffer keys = new StringBuffer();
		
		// The keys grow "0", "01", … "0123456789", then by two digits at a time. The first ten
		// lengths therefore cover every remainder modulo 10, and so every padding count in
		// KeyCoder.encrypt.
		for (int i = 0; i < 30; i++) {
			keys.append(i);
			SimpleTestUnit(keys.toString());			
		}
	}
	
	private static void SimpleTestUnit (String key) {
		String keyEncrypted = KeyCoder.encrypt(key);
		String keyDecrypted = KeyDecoder.decrypt(keyEncrypted);
		
		if (!key.equalsIgnoreCase(keyDecrypted)) {
			System.err.println("Fallo en la encriptación.");
			System.exit(1);
		}
	}
	
	private static boolean read (String key, String plistbuddy, String plist, StringBuffer exitBuffer, StringBuffer errorBuffer) {
		boolean exitStatus = false;

		try {					
			String[] command = {plistbuddy, "-c", "Print " + key, plist};
			Process pr = Runtime.getRuntime().exec(command);
		
			// Stdout is drained fully before stderr, and only then is the exit status awaited.
			if (exitBuffer != null) readInputStream(pr.getInputStream(), exitBuffer);
			if (errorBuffer != null) readInputStream(pr.getErrorStream(), errorBuffer);		

			// A nonzero exit status, an IOException or an interruption all give false.
			if (pr.waitFor() == 0) {
				exitStatus = true;	
			}
			else {
				exitStatus = false;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return exitStatus;
	}
	
	private static boolean replace (String key, String value, String plistbuddy, String plist, StringBuffer exitBuffer, StringBuffer errorBuffer) {
		boolean exitStatus = false;

		try {					
			// Key and value share one -c argument separated by a space, and PlistBuddy splits them
			// itself.
			String[] command = {plistbuddy, "-c", "Set " + key + " " + value, plist};
			Process pr = Runtime.getRuntime().exec(command);
		
			if (exitBuffer != null) readInputStream(pr.getInputStream(), exitBuffer);
			if (errorBuffer != null) readInputStream(pr.getErrorStream(), errorBuffer);		

			if (pr.waitFor() == 0) {
				exitStatus = true;	
			}
			else {
				exitStatus = false;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return exitStatus;
	}
	
	private static void readInputStream (InputStream stream, StringBuffer buffer) {
		try {
			String line;
			BufferedReader input = new BufferedReader(new InputStreamReader(stream));
			try {
			
			// readLine drops line breaks, so multi-line output ends up joined with no separator.
			while ((line = input.readLine()) != null) 
				buffer.append(line);
			}
			finally {
				input.close();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
