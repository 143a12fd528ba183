/*
 * Each public method forwards to close(Closeable), so every stream type gets the same null check
 * and ignored failure. Callers can therefore close streams in finally blocks even when those
 * streams were never opened.
 */
package com.dallara.atp.android.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Closes streams quietly: a null stream is skipped and an error while closing is ignored.
 */
public class IOStreamCloseUtil {

	public static void inputStreamClose(InputStream is) {
		close(is);
	}

	public static void inputStreamReaderClose(InputStreamReader isr) {
		close(isr);
	}

	public static void bufferReaderClose(BufferedReader br) {
		close(br);
	}

	public static void outputStreamClose(OutputStream os) {
		close(os);
	}

	public static void outputStreamWriterClose(OutputStreamWriter osw) {
		close(osw);
	}

	public static void bufferWriterClose(BufferedWriter bw) {
		close(bw);
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				// Catching Exception here also hides runtime errors thrown by close.
				closeable.close();
			} catch (Exception e) {
			}
		}
	}
}
