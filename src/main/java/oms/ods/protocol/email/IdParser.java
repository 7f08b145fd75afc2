/*
 * Pulls numeric ids out of slash-separated paths: getId parses the text after the last slash, and
 * get2Ids parses the last two segments in path order, so "a/4/9" gives 9 and {4, 9}. A segment
 * that is not a number throws NumberFormatException.
 */
package oms.ods.protocol.email;

public class IdParser {
    public static int getId(String path) {
        int lastQuote = path.lastIndexOf("/");
        String idString = path.substring(lastQuote + 1, path.length());
        return Integer.parseInt(idString); 
    }
    
    public static int[] get2Ids(String path) {
        int[] ids = new int[2] ;
        int lastQuote = path.lastIndexOf("/");
        String idString2 = path.substring(lastQuote + 1, path.length());
        ids[1] = Integer.parseInt(idString2);
        String path1 = path.substring(0, lastQuote);
        lastQuote = path1.lastIndexOf("/");
        String idString1 = path1.substring(lastQuote + 1, path1.length());
        ids[0] = Integer.parseInt(idString1);
        return ids; 
    }

}
