/*
 * Converts between RTF bytes and plain text with the Swing RTFEditorKit. RtfToTxt reads RTF into a
 * CustomStyledDocument, whose style context never reclaims styles, and returns the document text.
 * TxtToRtf inserts text into the kit's default document and writes it out as RTF. Both return null
 * on null input, an IOException or a BadLocationException. TempFile and main work with fixed local
 * paths.
 */
package oms.ods.plugin.outlook.datastore.calendar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Segment;
import javax.swing.text.StyleContext;
import javax.swing.text.rtf.RTFEditorKit;

public class RTFUtils {
	
	public static String RtfToTxt(byte[] rtf){
		String ret = null;
		if (null != rtf){
			try {
				ByteArrayInputStream inStream = new ByteArrayInputStream(rtf);
				//用RTFEditorKit的read方法，要求StyledDocument对应的StyleContext中不可以有任何的Style被删除
				RTFEditorKit rtfparser = new RTFEditorKit();
				Document doc = new CustomStyledDocument();
				rtfparser.read(inStream, doc, 0);
				Segment segment = new Segment();
				
				// Fills the segment with the whole document text; the returned string is built
				// from that segment below.
				doc.getText(0, doc.getLength(),segment);
				
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				for(int idx = 0; idx < segment.count; ++idx)
					os.write(segment.array[idx]);
				os.close();
				byte[] data = os.toByteArray();
				ret = segment.toString();
			} catch (IOException e) {
				e.printStackTrace();
				ret = null;
			} catch (BadLocationException e) {
				e.printStackTrace();
				ret = null;
			}	
		}
		return ret;
	}
	
	public static byte[] TxtToRtf(String text){
		byte[] ret = null;
		if(null != text){
			try {
				RTFEditorKit rtfParser = new RTFEditorKit();
				Document document = rtfParser.createDefaultDocument();
				// Inserts the text at offset 0 with no attributes, so the RTF carries the default
				// style.
				document.insertString(0, text, null);
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				rtfParser.write(ostream, document, 0, document.getLength());
				ret = ostream.toByteArray();
				ostream.close();
			} catch (IOException e) {
				e.printStackTrace();
				ret = null;
			}catch (BadLocationException e) {
				e.printStackTrace();
				ret = null;
			}
		}
		return ret;
	}
	//用来写本地文件测试
    static class TempFile{
    	static int index = 0;
    	
    	/**
    	 * Writes the buffer to a file named by index, flushes it and syncs it to disk; errors are
    	 * only printed.
    	 */
    	public static void saveData(byte[] buff){
    		try {
				FileOutputStream ostream = new FileOutputStream("D:\\tmp\\save_"+ index +".rtf");
				ostream.write(buff);
				ostream.flush();
				ostream.getFD().sync();
				ostream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Reads a fixed RTF file, converts it with RtfToTxt and prints the text.
     */
    public static void main(String[] args){
    	FileInputStream fis;
		try {
			fis = new FileInputStream("D:\\tmp\\output.rtf");
			byte[] rtf = new byte[fis.available()];
			fis.read(rtf);
			fis.close();
			String out = RtfToTxt(rtf);
			System.out.println(out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    //StyledDocument的默认实现中当调用remove方法时，对应的DefaultStyledDocument实现中要求StyleContext的子类
    //需要能够支持reclaim方法，即移除指定的样式，这样如果StyleContext的子类中该方法不起作用，就会导致错误
    //原因在于DefaultStyledDocument将有些默认的属性移除了，比如默认的字体信息，这样在RTFEditorKit的read方法
    //申请RTFIO对象时将申请AttributesPair(就是在DefaultStyledDocument中移除的默认的属性信息)，而StyleContext
    //在申请对象是又必须要求传入AttributeSet，这样就会导致申请的属性信息是空的，最后导致报null引用错误
    //所以必须创建StyledDocument对象时使用不会移除样式信息的StyleContext
    private static class NoReclaimStyleContext extends StyleContext{
		@Override
		public void reclaim(AttributeSet a){
    		//do nothing 
    	}
    }
    
    /**
     * Only RtfToTxt uses this document; TxtToRtf relies on the kit's own default document.
     */
    private static class CustomStyledDocument extends DefaultStyledDocument{
		public CustomStyledDocument(){
			super(new NoReclaimStyleContext());
		}
    }
}
