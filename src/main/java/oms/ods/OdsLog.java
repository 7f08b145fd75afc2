/*
 * Wraps the java.util.logging logger named "odslog". init rebuilds its console and rolling-file
 * handlers, sets its level, and redirects System.out and System.err into it. The one-letter
 * methods each log a "tag/msg" line at a fixed level. reset puts back the standard streams that
 * the previous init saved.
 */
package oms.ods;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class OdsLog {
	
    /**
     * Names for the levels that Main maps its preference text onto; Disable is OFF and suppresses
     * every record.
     */
    public static final Level Disable = Level.OFF;
    public static final Level Error = Level.SEVERE;
    public static final Level Warn = Level.WARNING;
    public static final Level Info = Level.INFO;
    public static final Level Debug = Level.FINE;
    public static final Level Verbose = Level.FINER;
	
	/**
	 * Original standard streams saved by init so that reset can restore them; null means none are
	 * saved.
	 */
	private static PrintStream stdout = null;
	private static PrintStream stderr = null;
	
	public static void reset(){
		
		if(stdout != null){
			System.setOut(stdout);
			stdout = null;
		}
		
		if(stderr != null){
			System.setErr(stderr);
			stderr = null;
		}
	}

    public static void init(Level level){
    	
        try {
        	
            // Restoring the real streams first stops a repeated init from saving the logging
            // PrintStreams as the originals.
            reset();
            // LogManager.reset removes the handlers from every logger, including those a previous
            // init added, so handlers do not pile up.
            LogManager.getLogManager().reset();
            
            /* Configuring a ConsoleHandler. */
            ConsoleHandler ConsoleLog = new ConsoleHandler();
            // The handlers accept every level, so filtering happens only at the logger level set
            // below; the ConsoleHandler binds to System.err as it is now, before the redirect.
            ConsoleLog.setLevel(Level.ALL);
            Logger.getLogger("odslog").addHandler(ConsoleLog);
            
            String home = System.getProperty("user.home");
        	String odslog = home + File.separator + "odslog";
        	File f = new File(odslog);
        	if(!f.exists()){
        		f.mkdirs();
        	}
        	odslog += File.separator + "odslog";
        	
        	/* Configuring a FileHandler. */
            FileHandler FileLog = new FileHandler(odslog, 1024*1024, 4, true);
            FileLog.setLevel(Level.FINEST);
            FileLog.setFormatter(new CustomFormatter());
            Logger.getLogger("odslog").addHandler(FileLog);
            
            /* Setting level. */
            Logger.getLogger("odslog").setLevel(level);
            
            //save std out and err
            stdout = System.out;
			stderr = System.err;
            
            //out and err to logger
        	Logger logger = Logger.getLogger("odslog");
			// Each stream is wrapped in an auto-flushing PrintStream over a LoggingOutputStream
			// bound to this logger.
			LoggingOutputStream los = new LoggingOutputStream(logger, StdOutErrLevel.STDOUT);
			System.setOut(new PrintStream(los, true));
			
			los = new LoggingOutputStream(logger, StdOutErrLevel.STDERR);
			System.setErr(new PrintStream(los, true));
            
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * Each helper logs tag and message joined by "/"; for example, e("ods", "Bye") logs "ods/Bye"
	 * at SEVERE, and records below the level set by init are dropped.
	 */
	public static void e(String tag, String msg){
		
    	Logger logger = Logger.getLogger("odslog");
    	logger.severe(tag+"/"+msg);
    }
    
    public static void i(String tag, String msg){
    	
    	Logger logger = Logger.getLogger("odslog");
    	logger.info(tag+"/"+msg);
    }
    
	public static void d(String tag, String msg){
    	
    	Logger logger = Logger.getLogger("odslog");
    	logger.fine(tag+"/"+msg);
    }
    
	public static void v(String tag, String msg){
    	
    	Logger logger = Logger.getLogger("odslog");
    	logger.finer(tag+"/"+msg);
    }
    
   	public static void w(String tag, String msg){
    	
    	Logger logger = Logger.getLogger("odslog");
    	logger.warning(tag+"/"+msg);
    }
}
