package com.obdator;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class CompressionUtils {

	/**
	 * Only the first size bytes of data are compressed. render.buffercompress is shared across
	 * calls, so two calls at once on the same renderer would clash. Returns null after logging if
	 * the input is null or compression fails.
	 */
	public static byte[] compress(GLRenderer render, byte[] data, int size, String addtext) {
		if (data == null){
			Mult.print(render.context, addtext + "error in compress(is null)");
			return null;
		}else
		try {
			Deflater compresser;
			compresser = new Deflater(Deflater.BEST_SPEED);
			compresser.setInput(data, 0, size);

			ByteArrayOutputStream bos = new ByteArrayOutputStream(size);
			compresser.finish();
			byte[] buffer = render.buffercompress;
			while (!compresser.finished()) {
				bos.write(buffer, 0, compresser.deflate(buffer));
			}
			compresser.end();
			byte[] output = bos.toByteArray();
			bos.close();
			return output;
		} catch (Exception e) {
			Mult.print(render.context, addtext + "|error in compress, size(" + String.valueOf(data.length)
					+ ") error(" + e.toString() + ")|str: ");
			return null;
		}
	}

	/**
	 * Reads until the stream ends. Input that is cut short or needs a dictionary makes inflate
	 * return 0 while it waits for input, which fails the call. Uses the same shared buffer as
	 * compress.
	 */
	public static byte[] decompress(GLRenderer render, byte[] data, String addtext) {
		if (data == null){
			Mult.print(render.context, addtext + "error in decompress(is null)");
			return null;
		}else
		try {
			Inflater inflater;
			inflater = new Inflater();
			inflater.setInput(data);

			ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);
			byte[] buffer = render.buffercompress;
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) throw new java.util.zip.DataFormatException("truncated");
				o.write(buffer, 0, n);
			}
			inflater.end();
			byte[] output = o.toByteArray();
			o.close();
			return output;
		} catch (Exception e) {
			Mult.print(render.context, addtext + "|error in decompress, size(" + String.valueOf(data.length)
					+ ") error(" + e.toString() + ")|str: ");
			return null;
		}
	}

	/**
	 * Writes each loaded entry followed by a separator line. Errors are only logged.
	 */
	static void printTestFileHere(FilePathIn fpi) {
		OutputStream output;
		try {
			output = new FileOutputStream("/sdcard/testing.txt");
			for (int c = 0; c < fpi.fpd.sizeObj; c++) {
				fpi.load(c);
				output.write(fpi.bm.data);
				output.write("\n-----------------------------\n".getBytes());
			}
			output.close();
		}catch(Exception e) {
			Mult.print("error in test 1: "+e.toString());
		}
	}
	
}
