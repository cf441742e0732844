/*
 * Builds a multipart/form-data request body and writes it straight to an OutputStream.
 * paramsToUpload walks the parameters in stored order and hands each one to one of two part
 * writers: entries with a file type become file parts, and the rest become plain text fields. Each
 * part opens with MP_BOUNDARY, and END_MP_BOUNDARY closes the body. Any IOException is printed and
 * not rethrown, so callers get no signal that a write failed.
 */
package com.game.count.platform.http;

import android.graphics.Bitmap;

import com.game.count.platform.utils.ImageUtil;
import com.game.count.platform.utils.WaderDebug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class HttpPostParamsUtil {

	/**
	 * Every part starts with MP_BOUNDARY on its own line, and the body ends with END_MP_BOUNDARY,
	 * so the request's Content-Type header must name this same boundary.
	 */
	public static final String BOUNDARY = "----------7db1d4f420794";
	public static final String MP_BOUNDARY = "--" + BOUNDARY;
	public static final String END_MP_BOUNDARY = "--" + BOUNDARY + "--";

	private static final String TAG = "HttpPostParamsUtil";

	/**
	 * The key becomes the form field name and name becomes the filename. The raw bytes follow a
	 * blank line, and a trailing CRLF separates them from the next boundary.
	 */
	private static void fileContentToUpload(OutputStream out, String key,
			String name, String type, byte[] b) {
		StringBuilder sb = new StringBuilder();
		sb.append(MP_BOUNDARY).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"").append(key)
				.append("\"; filename=\"").append(name).append("\"\r\n");
		sb.append("Content-Type: ").append(type).append("\r\n\r\n");
		WaderDebug.i(TAG, "post param: \n" + sb.toString());
		// getBytes uses the platform default charset, so non-ASCII keys or filenames are encoded
		// in that charset.
		byte[] split = sb.toString().getBytes();
		try {
			out.write(split);
			out.write(b);
			WaderDebug.i(TAG, "file content");
			out.write("\r\n".getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void paramToUpload(OutputStream out, String name,
			String value) {
		// Entries with a null or empty name produce no part at all. A null value is still written,
		// as the text "null", because StringBuilder.append prints it that way.
		if (name == null || name.equals(""))
			return;
		StringBuilder sb = new StringBuilder();
		sb.append(MP_BOUNDARY).append("\r\n");
		sb.append("content-disposition: form-data; name=\"").append(name)
				.append("\"\r\n\r\n");
		sb.append(value).append("\r\n");
		WaderDebug.i(TAG, sb.toString());
		byte[] split = sb.toString().getBytes();
		try {
			out.write(split);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each path-based file is downscaled and re-encoded as PNG before it is written. With a null
	 * manager nothing is written, not even the closing boundary.
	 */
	public static void paramsToUpload(OutputStream out,
			HttpRequestParamManager params) {
		WaderDebug.i(TAG, "paramsToUpload");
		if (params == null) {
			WaderDebug.i(TAG, "params is null");
			return;
		}
		try {
			for (int i = 0; i < params.size(); i++) {
				HttpRequestParam param = params.getParam(i);
				WaderDebug.i(TAG, "key: " + param.getKey());
				WaderDebug.i(TAG, "value: " + param.getValue());
				if (param.getFileType() != null) {
					WaderDebug.i(TAG, "has file");
					if(param.getFilePath() != null){
						ByteArrayOutputStream bao = new ByteArrayOutputStream();
						// 800 and 800 are the size bounds passed to ImageUtil. The PNG encoder is
						// lossless and ignores the quality value of 100.
						Bitmap bitmap = ImageUtil.getSizedBitmap(800, 800, param.getFilePath());
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
						// The encoded bytes overwrite any byte array already on the parameter. The
						// bitmap is recycled only after its bytes have been copied out.
						param.setFileByte(bao.toByteArray());
						bitmap.recycle();
					}

					// The parameter's value is sent as the part's filename.
					fileContentToUpload(out, param.getKey(), param.getValue(),
							param.getFileType(), param.getFileByte());
				} else {
					WaderDebug.i(TAG, "has no file");
					paramToUpload(out, param.getKey(), param.getValue());
				}
			}
			out.write(END_MP_BOUNDARY.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		WaderDebug.i(TAG, END_MP_BOUNDARY);
	}
}
