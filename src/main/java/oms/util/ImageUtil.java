/*
 * Reads image bytes from streams or files, detects their format from leading signature bytes and
 * turns bytes into SWT Images. Also offers pixel hit tests for a point near another point or near
 * the edges of a rectangle.
 */
package oms.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * 图片工具类
 * 主要用于图片的保存、读取及处理
 * 
 */
public class ImageUtil {

	/**
	 * 类描述：根据文件头字节判断图片的类型
	 * 
	 * @param b
	 * @return
	 */
	public static String guessImageType(byte[] b) {
		// Returns null for null input, arrays too short for a signature, or no match; GIF is
		// checked first, then PNG, then JPEG, so an array starting 0xFF 0xD8 gives "JPEG".
		if (b == null) {
			return null;
		}
		if (b.length >= 3 && b[0] == 0x47 && b[1] == 0x49 && b[2] == 0x46) {
			return "GIF";
		}
		if (b.length >= 4 && b[0] == (byte) 0x89 && b[1] == 0x50 && b[2] == 0x4E && b[3] == 0x47) {
			return "PNG";
		}
		if (b.length >= 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) {
			return "JPEG";
		}
		return null;
	}

	/**
	 * 类描述：将图片以字节方式返回，方便保存
	 * 
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */
	public static byte[] convertImage2Bytes(InputStream inputStream)
			throws IOException {
		if (inputStream == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int count;
		byte[] buff = new byte[1024];
		// Reads 1 KB chunks until read returns -1 or 0; the given stream is closed here on
		// success, so callers must not reuse it.
		while ((count = inputStream.read(buff)) > 0) {
			out.write(buff, 0, count);
		}
		inputStream.close();
		inputStream = null;
		return out.toByteArray();
	}

	/**
	 * 类描述： 加载图片文件的内容到字节
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static byte[] convertImage2Bytes(File file) throws IOException {
		byte[] pic;
		// A null or nonexistent file gives null rather than an exception.
		if (file != null && file.exists()) {
			pic = convertImage2Bytes(new FileInputStream(file));
		} else {
			pic = null;
		}
		return pic;
	}

	/**
	 * 类描述： 加载图片文件的内容到SWT的Image对象
	 * 
	 * @param bytes
	 * @return
	 */
	public static Image convertBytes2Image(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		// A null device is passed to SWT; the caller owns the returned Image and must dispose it.
		Image image = new Image(null, bais);
		return image;
	}

	/**
	 * 类描述： 判断点击是否命中某一围绕点
	 * 	求两点距离，距离小于半径则说明命中
	 *  暂时将圆设为半径5像素
	 */
	public static boolean isSelectedPoint(Point a, Point b){
		if (a == null || b == null)
			return false;
		int x = Math.abs(a.x - b.x);
		int y = Math.abs(a.y - b.y);
		// Squared distance under 25 means strictly inside radius 5: (0,0) against (3,3) gives 18,
		// a hit; against (3,4) it gives 25, a miss.
		if(x*x + y*y < 25) {
			return true;
		}else {
			return false;
		}
	}
	
	public static boolean isSelectedPoint(int mx, int my, int x, int y){
		int x0 = Math.abs(mx - x);
		int y0 = Math.abs(my - y);
		if(x0*x0 + y0*y0 < 25) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 判断点m的纵坐标是否靠近a或b所在的水平线
	 * @param a
	 * @param b
	 * @param m
	 * @return
	 */
	public static boolean isOnTopOrBottomLine(Point a, Point b, Point m){
		if (a == null || b == null || m == null)
			return false;
		// Only y is compared, so m counts at any x; a hit is within 2 pixels of either line.
		int c = Math.abs(a.y - m.y);
		int d = Math.abs(b.y - m.y);
		if (c<3 || d<3){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean isOnTopOrBottomLine(int a1, int a2, int b1, int b2, int m1, int m2){
		// The inclusive range a1..b1 assumes a is the left corner; then m must be within 2 pixels
		// of y a2 or b2, e.g. a=(10,20), b=(50,60), m=(30,22) is a hit.
		if (m1>=a1 && m1<=b1){
			int c = Math.abs(a2 - m2);
			int d = Math.abs(b2 - m2);
			if (c<3 || d<3){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	public static boolean isOnRightOrLeftLine(int a1, int a2, int b1, int b2, int m1, int m2){
		// The same test turned sideways: m2 must lie in a2..b2, then x must be within 2 pixels of
		// a1 or b1.
		if (m2>=a2 && m2<=b2){
			int c = Math.abs(a1 - m1);
			int d = Math.abs(b1 - m1);
			if (c<3 || d<3){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	public static boolean isOnRightOrLeftLine(Point a, Point b, Point m){
		if (a == null || b == null || m == null)
			return false;
		// Only x is compared; y is ignored.
		int c = Math.abs(a.x - m.x);
		int d = Math.abs(b.x - m.x);
		if (c<3 || d<3){
			return true;
		}else{
			return false;
		}
	}
	
}
