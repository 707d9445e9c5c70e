/*
 * Stores the client's colors as one string read from a colortable XML element, and looks up
 * foreground and background codes by server index. fillData moves the shared XML parser over the
 * element, splits its attributes into name and value tokens, and passes them to initElements,
 * which keeps only "val". getFG and getBG then cut 6-character codes out of that string, with each
 * index owning a 12-character entry: foreground first, then background.
 */
package browserClient;

import java.util.Vector;

/**
 * The purpose of this class is to provide access to the colors used by the client.
 * in Magic each task in the session may have a dialect color table so 2 client may
 * have the same index, but different colors.
 */
public class ColorTable implements ConstInterface{

    /**
     * getBG returns a background code equal to this as the word "transparent".
     */
    private static final String TRANSPARENT_COLOR_CODE = "TRANSP";

    /**
     * the colors as one string of 6-character codes, a FG and a BG code per entry
     */
    private String colors = null;

    /**
     * a reference to client manager
     */
    private final ClientManager clientManager;

    /**
     * initialize the data of the object
     * @param elements a vector of attribute names each followed by its value
     */
    private void initElements(Vector elements){
        int size = elements.size();
        // Tokens alternate name, value, so the loop steps by 2; an odd count makes the last
        // elementAt(i + 1) throw.
        for (int i=0; i<size; i+=2){
            String attName = (String)(elements.elementAt(i));
            String value = (String)(elements.elementAt(i+1));
            clientManager.writeDevToLog(attName + " value: " + value);
            if (attName.equals("val")) colors = value;
            else {
                clientManager.writeErrorToLog("in ColorTable.initElements(): unknown  attribute: " + attName);
            }
        }
        clientManager.writeDevToLog("End Colors: " + colors);
    }

    /**
     * C'tor
     * @param client reference to client manager
     */
    protected ColorTable(ClientManager client){
        clientManager = client;
    }

    /**
     * private function to get a string containing the color code
     * @param from the start position of the color code in the colors string
     */
    private String getColor(int from){
        int to = from + 6;

        // Every code is exactly 6 characters; a start before 0 or a code running past the end is
        // logged and gives null.
        if (from < 0  || to > colors.length()){
            clientManager.writeErrorToLog("in ColorTable.getColor(): Illegal index");
            return null;
        }
        return colors.substring(from, to);
    }

    /**
     * provides access to the FG colors
     * @param index index of the color - server value
     * @return the color of the FG or white if no color
     */
    protected String getFG(int index){
        // Index n starts at (n - 1) * 12: for index 3 the FG code is characters 24 to 30 and the
        // BG code is 30 to 36. Index 0 gives a negative start, so it falls back to white here and
        // black in getBG.
        String color = getColor((index - 1)*12);
        if (color == null)
            color = "FFFFFF";
        return color;
    }

    /**
     * provides access to the BG colors
     * @param index index of the color - server value
     * @return the color of the BG or black if no color
     */
    protected String getBG(int index){
        String color = getColor((index - 1)*12 + 6);
        if (color == null)
            color = "000000";
        else if (color.equals(TRANSPARENT_COLOR_CODE)) color = "transparent";
        return color;
    }

    /**
     *fill all the data in the class from the XML data
     *
     */
    protected void fillData(){
        XMLparser xmlParser = clientManager.getXMLParser();
        // The element's attributes lie between the current parser position and the next "/>".
        int stop = xmlParser.getXMLdata().indexOf("/>", xmlParser.getCurrIndex());
        if (stop != -1 && stop < xmlParser.getXMLdata().length()){
            // The current index is moved past the tag name so that the tokens split on quotes
            // begin with the attributes.
            xmlParser.add2CurrIndex(xmlParser.getXMLsubstring(stop).indexOf("colortable") + "colortable".length()); // jumps the tag name
            Vector elements = XMLparser.getTokens(xmlParser.getXMLsubstring(stop), "\"");
            clientManager.writeDevToLog("in ColorTable.FillData: " + elements.toString());
            initElements(elements);
            // Leaves the parser just after "/>" so the next element is read from there.
            xmlParser.setCurrIndex(stop + "/>".length());
        }
        else
            clientManager.writeErrorToLog("in ColorTable.FillData() out of string bounds");
    }

}
