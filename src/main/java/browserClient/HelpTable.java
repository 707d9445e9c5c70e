/*
 * Reads the help table from the XML stream into a list of help texts indexed by their order of
 * appearance. fillData walks the helptable block tag by tag; each helpitem's attributes are split
 * on double quotes and passed to fillHelpItem. getHelp looks texts up by that position.
 */
package browserClient;

import java.util.Vector;

public class HelpTable implements ConstInterface {

   private Vector helps;
   private ClientManager clientManager;
   private XMLparser xmlParser;

   /**
    * Tokens come as name and value pairs. Each val is first unescaped from XML and then
    * backslashes and single quotes are escaped with a backslash, so It's is stored as It\'s. An id
    * is ignored, so an item's position depends only on its order in the data, not on its id.
    */
   private void fillHelpItem(Vector tokens) {
       String   value;
       String help;
       String[] special = new String[2];
       String[] change  = new String[2];
       String name;
       special[0] = "\\"; change[0] = "\\\\";
       special[1] = "'";  change[1] = "\\'";
       String unescapedVal;
       for(int i=0; i < tokens.size(); i+=2) {
           name  = (String)tokens.elementAt(i);
           value = (String)tokens.elementAt(i+1);
           if(name.equals("val")) { 
                unescapedVal = xmlParser.ChangeSpecial(value);
                help = xmlParser.searchAndReplace(unescapedVal, special, change);
                helps.addElement(help);
           } else if (name.equals("id")) {
                continue;
           } else {
               clientManager.writeErrorToLog("There is no such tag in <helptable><helpitem ..>.Insert case to HelpTable.FillHelpItem for " + name);
           }
       }
   } 

   protected HelpTable(ClientManager cltManager) {
        clientManager = cltManager;
        xmlParser = clientManager.getXMLParser();
        helps = new Vector();
   }
   protected void fillData() {
        while(initInnerObjects(xmlParser.getNextTag()));
   }

   private boolean initInnerObjects(String tag) {
        int     endHelpItem;

        if(tag == null) {
            return false;
        }
        if(tag.equals("helptable")) {
           xmlParser.setCurrIndex(xmlParser.getXMLdata().indexOf(">", xmlParser.getCurrIndex()) 
                + 1); 
        } else if(tag.equals("helpitem")) {
           // The attributes are read from just after the helpitem name up to "/>", and the cursor
           // then moves past "/>". When no "/>" is found the item is skipped and the loop
           // continues.
           endHelpItem = xmlParser.getXMLdata().indexOf("/>", xmlParser.getCurrIndex());
           if(endHelpItem != -1 && endHelpItem < xmlParser.getXMLdata().length()) { 
               String tagLine = xmlParser.getXMLsubstring(endHelpItem); 
               int currOffSet = tagLine.indexOf("helpitem") + "helpitem".length();
               xmlParser.add2CurrIndex(currOffSet);
               Vector tokens = XMLparser.getTokens(xmlParser.getXMLsubstring(endHelpItem), "\"");
               fillHelpItem(tokens);
               xmlParser.setCurrIndex(endHelpItem + "/>".length());
           }
        } else if((tag.equals('/' + "helptable"))) { 
          xmlParser.setCurrIndex2EndOfTag();
          return false;
        } else {                       
          clientManager.writeErrorToLog("in Command.FillData() out of string bounds");
          return false;
        }
        return true;
   } 

   /**
    * specifier is the zero-based position among stored items. Any other value gives null.
    */
   protected String getHelp(int specifier) {
        if(specifier >= 0 && specifier < helps.size()) {
           return (String)helps.elementAt(specifier);
        } else {
           return null;
        }
   }
}
