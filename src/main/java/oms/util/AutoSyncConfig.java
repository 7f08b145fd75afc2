package oms.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;
import java.util.Vector;

import oms.ods.OdsLog;
import oms.ods.syncml.StorePath;

/**
 * 记录自动同步的设置内容。
 *
 */
public class AutoSyncConfig {

	/**
	 * Keys of the settings file; autosync and the four content keys hold "0" or "1", and dataflow
	 * is read back as 1 or 4.
	 */
	public static final String KEY_AUTOSYNC = "autosync";// 自动同步开关
	public static final String KEY_DATAFLOW = "dataflow";// 数据流向
	public static final String KEY_CONTACT = "contact";// 联系人
	public static final String KEY_CALENDAR = "calendar";// 日程
	public static final String KEY_TODO = "todo";// 任务
	public static final String KEY_NOTES = "notes";// 便签
	
	/**
	 * 创建默认配置
	 * @param autoSyncFilePath
	 */
	public static void createDefaultAutoConfig(String autoSyncFilePath) {
		
		PrintStream printStream = null;
		
		try {
			File fConfig = new File(autoSyncFilePath);
			// createNewFile returns false when the file already exists, so an existing
			// configuration is never overwritten; only a newly created file gets the defaults:
			// switch off, data flow 1, all four content flags off.
			if(fConfig.createNewFile()) {
				Properties prop = new Properties();
				prop.setProperty(KEY_AUTOSYNC, "0");
				prop.setProperty(KEY_DATAFLOW, "1");
				prop.setProperty(KEY_CONTACT, "0");
				prop.setProperty(KEY_CALENDAR, "0");
				prop.setProperty(KEY_NOTES, "0");
				prop.setProperty(KEY_TODO, "0");
				
				printStream = new PrintStream(fConfig);
				prop.list(printStream);
			}
		} catch (IOException e) {
			// Failures are only logged; nothing is thrown to the caller.
			OdsLog.e(AutoSyncConfig.class.getName(), e.getMessage());
		} finally {
			if(printStream != null) {
				printStream.close();
			}
		}
	}
	
	// 检查是否开启自动同步，返回已开启自动同步的数据路径，比如：已经开启了通讯录的自动同步，返回："./contacts"
	public static String[] autoSyncEnabled() {
		
		// Returned as null when the file can't be opened, the master switch isn't "1", or no
		// content flag is "1".
		String[] dataItem = null;		
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(StorePath.autoSyncPath()));
			Properties prop = new Properties();
			prop.load(bis);
			
			// Only the exact string "1" turns the switch on; a missing key or any other value acts
			// as off.
			if("1".equals(prop.getProperty(KEY_AUTOSYNC))) {

				Vector<String> vd = new Vector<String>();
				
				if("1".equals(prop.getProperty(KEY_CONTACT))) {
					vd.add("./contacts");
				}
				if("1".equals(prop.getProperty(KEY_CALENDAR))) {
					vd.add("./event");
				}
				if("1".equals(prop.getProperty(KEY_NOTES))) {
					vd.add("./notes");
				}
				if("1".equals(prop.getProperty(KEY_TODO))) {
					vd.add("./tasks");
				}
				
				int vLen;
				if((vLen = vd.size()) > 0) {
					dataItem = new String[vd.size()];
					for(int i=0;i<vLen;i++) {
						dataItem[i] = vd.elementAt(i);
					}
				}
			}
			bis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e)  {
		} finally {
			if(bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}
		return dataItem;
		
	}
	
	
	/**
	 * 获取当前的数据流向设置
	 * @return
	 */
	public static int getDataFlow() {
		// Stays -1 when the file can't be read or dataflow holds anything other than "1" or "4".
		int result = -1;
		InputStream in = null;
		
		try {
			in = new BufferedInputStream(new FileInputStream(StorePath.autoSyncPath()));
			Properties prop = new Properties();
			prop.load(in);
			
			if(String.valueOf(1).equals(prop.getProperty(KEY_DATAFLOW))) {
				result = 1;
			} else if(String.valueOf(4).equals(prop.getProperty(KEY_DATAFLOW))) {
				result = 4;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 设置数据流向
	 * @param dataFlow
	 */
	public static void setDataFlow(int dataFlow) {
		Properties prop = new Properties();
		
		// Loading first keeps the other keys; saving a Properties that held only the changed key
		// would drop them from the file.
		loadProperties(prop);
		
		// Integer.valueOf gives an Integer that is unboxed for the != test, so values are
		// compared, not references; the file is rewritten even when the value is unchanged.
		if(Integer.valueOf(prop.getProperty(KEY_DATAFLOW)) != dataFlow) {
			prop.setProperty(KEY_DATAFLOW, ""+dataFlow);
		}
		
		saveProperties(prop);
	}
	
	/**
	 * 返回当前的自动同步开关
	 * @return
	 */
	public static int getAutoSync() {
		
		// Stays -1 only when the file can't be opened or read; otherwise it is whatever number the
		// switch holds.
		int result = -1;
		Properties prop = new Properties();
		
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(StorePath.autoSyncPath()));
			prop.load(in);
			
			result = Integer.valueOf(prop.getProperty(KEY_AUTOSYNC));
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
		} finally {
			// Clearing and nulling only drop the local copy; nothing is written back.
			prop.clear();
			prop = null;
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				in = null;
			}
		}
		return result;
	}
	
	/**
	 * 设置
	 * @param autoSyncOption 开启，关闭
	 */
	public static void setAutoSync(int autoSyncOption) {
		Properties prop = new Properties();
		
		loadProperties(prop);
		
		if(Integer.valueOf(prop.getProperty(KEY_AUTOSYNC)) != autoSyncOption) {
			prop.setProperty(KEY_AUTOSYNC, ""+autoSyncOption);
		}
		
		saveProperties(prop);
	}
	
	/**
	 * 设置同步的顺序和开关
	 * @param dataFlow 数据流向
	 * @param autoSyncOption 开启，关闭
	 */
	public static void setDataFlowAndAutoSync(int dataFlow, int autoSyncOption) {
		Properties prop = new Properties();
		
		loadProperties(prop);
		
		// Both keys change within one load/save cycle, so the file is rewritten once.
		if(Integer.valueOf(prop.getProperty(KEY_AUTOSYNC)) != autoSyncOption) {
			prop.setProperty(KEY_AUTOSYNC, ""+autoSyncOption);
		}
		if(Integer.valueOf(prop.getProperty(KEY_DATAFLOW)) != dataFlow) {
			prop.setProperty(KEY_DATAFLOW, ""+dataFlow);
		}
		
		saveProperties(prop);
	}
	
	/**
	 * 设置自动同步的内容，全部内容都未选择时关闭自动同步
	 * @param cType 同步内容类型（1：联系人，2：日程，3：任务，6：便签）
	 * @param option 是否选择（1，0）
	 */
	public static void setAutoSyncContentsState(int cType, int option){
		Properties prop = new Properties();
		
		loadProperties(prop);
		
		if(cType == 1 && Integer.valueOf(prop.getProperty(KEY_CONTACT)) != option) {
			prop.setProperty(KEY_CONTACT, ""+option);
		}
		if(cType == 2 && Integer.valueOf(prop.getProperty(KEY_CALENDAR)) != option) {
			prop.setProperty(KEY_CALENDAR, ""+option);
		}
		if(cType == 3 && Integer.valueOf(prop.getProperty(KEY_TODO)) != option) {
			prop.setProperty(KEY_TODO, ""+option);
		}
		if(cType == 6 && Integer.valueOf(prop.getProperty(KEY_NOTES)) != option) {
			prop.setProperty(KEY_NOTES, ""+option);
		}
		
		// Turning the last selected item off also turns the master switch off: with only
		// contact=1, calling (1, 0) leaves all four at 0 and sets autosync to 0. Turning an item
		// on never turns the switch on.
		if(Integer.valueOf(prop.getProperty(KEY_CONTACT)) == 0 &&
				Integer.valueOf(prop.getProperty(KEY_CALENDAR)) == 0 &&
				Integer.valueOf(prop.getProperty(KEY_TODO)) == 0 &&
				Integer.valueOf(prop.getProperty(KEY_NOTES)) == 0) {
			prop.setProperty(KEY_AUTOSYNC, "0");
		}
		
		saveProperties(prop);
	}
	
	/**
	 * 获取自动同步的内容
	 * @param cType
	 * @return
	 */
	public static int getAutoSyncContent(int cType){
		Properties prop = new Properties();
		
		loadProperties(prop);
		
		// Returns the stored flag as parsed; codes other than 1, 2, 3 and 6 give -1.
		if(cType == 1) return Integer.valueOf(prop.getProperty(KEY_CONTACT));
		if(cType == 2) return Integer.valueOf(prop.getProperty(KEY_CALENDAR));
		if(cType == 3) return Integer.valueOf(prop.getProperty(KEY_TODO));
		if(cType == 6) return Integer.valueOf(prop.getProperty(KEY_NOTES));
		
		return -1;
	}
	
	/**
	 * 获取自动同步选中的内容数量
	 * @return
	 */
	public static int getAutoSyncContentCount() {
		Properties prop = new Properties();
		int count = 0;
		
		loadProperties(prop);
		
		// Counts only flags equal to 1; contact=1 and notes=1 with the others 0 gives 2.
		count = Integer.valueOf(prop.getProperty(KEY_CONTACT)) == 1 ? count + 1 : count;
		count = Integer.valueOf(prop.getProperty(KEY_CALENDAR)) == 1 ? count + 1 : count;
		count = Integer.valueOf(prop.getProperty(KEY_TODO)) == 1 ? count + 1 : count;
		count = Integer.valueOf(prop.getProperty(KEY_NOTES)) == 1 ? count + 1 : count;
		
		return count;
	}
		
	/**
	 * Opening the FileOutputStream truncates the file, then store writes every key plus a
	 * timestamp comment line; errors are only printed.
	 */
	private static void saveProperties(Properties prop) {
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(StorePath.autoSyncPath()));
			prop.store(bos, null);
			bos.close();
			// Nulling bos after a successful close keeps the finally block from closing it a
			// second time.
			bos = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Fills the caller's Properties; when the file is missing or unreadable the error is only
	 * printed and prop keeps its prior contents, so callers then see absent keys.
	 */
	private static void loadProperties(Properties prop) {
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(StorePath.autoSyncPath()));
			prop.load(bis);
			bis.close();
			bis = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
