/*
 * Parses control indices from the next self-closing compmainprg element of the shared parser's XML
 * and answers lookups by position and by value. Until fillData sets the list, getSize is 0 and
 * both lookups return -1.
 */
package browserClient;

import java.util.Vector;

public class CompMainPrgTable implements ConstInterface {
  private Vector      ctlIdxTab;
  private ClientManager           clientManager;
  private XMLparser     xmlParser;

 	private void initElements( Vector xmlElements)
  {
    String key, value;
    int i;
    
    for (i = 0; i < xmlElements.size(); i += 2)         // prochazi dvojice key, value
    {
      key = (String) xmlElements.elementAt( i);         // postupně bere key a value
      value = (String) xmlElements.elementAt( i + 1);

      if (key.equals( "val"))
        initCtlIdxTab( XMLparser.DeleteStringsFromEnds( value, "\""));
      else
        clientManager.writeErrorToLog( "There is no such index in CompMainPrg. Add case to CompMainPrg.initElements for "+key);
    }
    clientManager.writeDevToLog( "End CompMainPrg ");
  } // initElements


  protected CompMainPrgTable( ClientManager owner)
  {
    clientManager   = owner;
    xmlParser = clientManager.getXMLParser();
  }


  private void initCtlIdxTab( String idxStr)
  {
    if (idxStr == null || idxStr.length()==0)
      return;
    // With a comma the string is split into tokens, so "3,7" gives two entries; without one, the
    // whole string becomes the only entry.
    if (idxStr.indexOf( ",") != -1)
    	ctlIdxTab = XMLparser.getTokens( idxStr, ",");
    else {
      ctlIdxTab = new Vector( 1);
      ctlIdxTab.addElement( idxStr);
    }
  }


  protected int getCtlIdx( int pos)
  {
    if (pos < 0 || pos >= getSize())
    	return -1;

    // Entries are kept as strings and parsed on each call, so a non-numeric entry makes parseInt
    // throw NumberFormatException.
    return Integer.parseInt( (String) ctlIdxTab.elementAt( pos));
  }


  protected void fillData(){
    Vector xmlElements;
    int xmlInnerTagEnd;
    String subString;

    // The search starts at the parser's current index, so the next element end at or after that
    // point is used.
    xmlInnerTagEnd = xmlParser.getXMLdata().indexOf( "/>", xmlParser.getCurrIndex());    
    if (xmlInnerTagEnd != -1 && xmlInnerTagEnd < xmlParser.getXMLdata().length())        // element je ukoncen "/>"
    {
      subString = xmlParser.getXMLsubstring( xmlInnerTagEnd);
                                                        // preskoci startovaci tag
      xmlParser.add2CurrIndex( subString.indexOf( "compmainprg") +"compmainprg".length());
      // Re-read after moving past the tag name, so only the attribute text is split on quote
      // characters.
      subString = xmlParser.getXMLsubstring( xmlInnerTagEnd);

      xmlElements = XMLparser.getTokens( subString, "\"");
      clientManager.writeDevToLog( "in CompMainPrg.FillData: "+xmlElements.toString());
      initElements( xmlElements);
      // Moves the parser past "/>" so the next read starts after this element.
      xmlParser.setCurrIndex( xmlInnerTagEnd + "/>".length());
    }
    else clientManager.writeErrorToLog( "in CompMainPrg.FillData() out of string bounds");
  }


  protected int getSize(){
    if (ctlIdxTab == null)
    	return 0;

    return ctlIdxTab.size();
  }


  /**
   * Linear search for the first equal entry; with entries "3,7", getIndexOf(7) is 1 and
   * getIndexOf(5) is -1.
   */
  protected int getIndexOf( int ctlIdx){
    for (int i=0; i<getSize(); i++)
      if (ctlIdx == getCtlIdx(i))
        return i;

    return -1;
  }
}
