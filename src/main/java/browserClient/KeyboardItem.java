package browserClient;

import java.util.Vector;

///////// class KeyboardItem ////////////

public  class KeyboardItem implements ConstInterface, Cloneable
{
/** the code of the key */
private int         keyCode;
/** the action mapped to a key */
private int         actionId;
/** modifier for a key */
private char        modifier = ' ';
/** reference to main class */
private ClientManager clientManager;

/**
* get the modifier of the key
*/
protected char getModifier() { return modifier; }

/**
* Initializes all KeyboardItem elements
* @param tokens tags and their values
*/
private void initElements(Vector tokens)
{
String tag, value;

    for (int i=0; i< tokens.size(); i+=2)
    {
	    tag   = (String)tokens.elementAt(i);
	    value = (String)tokens.elementAt(i+1);

		if ( value.length()==0 )
	        continue; //leave the default value

	    if (tag.equals("actionid"))
	    {
		    actionId = XMLparser.getInt(value);
		    continue;
	    }
	    if (tag.equals("keycode"))
	    {
		    keyCode  = XMLparser.getInt(value);
		    continue;
	    }
 	    if (tag.equals("modifier"))
	    {
	        modifier = value.charAt(0);
	        continue;
	    }
	    // there is no such tag
	    clientManager.writeErrorToLog("There is no such tag in KeyboardItem class. " +
		    "Insert case to KeyboardItem.initElements() for: " + tag);
	}
}

/**
* returns the key as a string
*/
public String toString()
{
StringBuffer text;
int        i;

	text = new StringBuffer();
	switch (modifier)
	{
		case 'S' : text.append("Shift+"); // shift
				   break;
		case 'C' : text.append("Ctrl+"); //ctrl
				   break;
		case 'A' : text.append("Alt+"); //alt
				   break;
	}
	switch (keyCode)
	{
		case 8  : 	text.append("Back");
				   	break;

		case 46 : 	text.append("Del");
				   	break;

		case 45 : 	text.append("Ins");
				   	break;

		case 27 : 	text.append("Esc");
				   	break;

		case 13 : 	text.append("Ent");
				   	break;

		case 9  : 	text.append("Tab");
				   	break;

		case 40 : 	text.append("Down");
				  	break;

		case 38 : 	text.append("Up");
				   	break;

		case 37 : 	text.append("Left");
				   	break;

		case 39 : 	text.append("Rght");
				   	break;

		case 33 : 	text.append("PgUp");
				   	break;

		case 34 : 	text.append("PgDn");
				   	break;

		case 36 : 	text.append("Home");
				   	break;

		case 35 : 	text.append("End");
				   	break;

		case 32 : 	text.append("Space");
				   	break;

		default      : 	if ((keyCode >= 112) && (keyCode <= 123)) // F1..F12
						{
							i = keyCode - 112 + 1;
							text.append("F"+i);
							break;
						}
	                   	if ((keyCode >= 48) && (keyCode <= 57)) // 0..9
						{
							text.append(keyCode - 48+""); //append works with char
							break;
						}
						if ((keyCode >= 65) && (keyCode <= 90)) // A..Z
						{
							text.append((char)(keyCode - 65 + 'A'));
							break;
						}
						clientManager.writeErrorToLog("in KeyboardItem.toString() unknown key " +
							"code: " +  keyCode);
		}
		return text.toString();
}

/**
* Constructor for KeyboardItem class
* @param c reference to main client manager
*/
protected KeyboardItem(ClientManager c)
{
	clientManager = c;
	return;
}

protected KeyboardItem(int code, char ctr, ClientManager c)
{
	this(c);
	keyCode = code;
	modifier = ctr;
	return;
}

protected int getKeyCode()
{
	return keyCode;
}

/**
* @return true if the KeyboardItem equal to this KeyboardItem
* @param another the KeyboardItem to compare
*/
protected boolean equals(KeyboardItem another)
{
	if ((this != another) && ((keyCode != another.keyCode) || (modifier != another.modifier)))
		return false;
	return true;
}

/**
* it is called when KeyboardItem tag occurred while parsing
* KeyboardItem is initialized in this procedure
*/
protected void fillData()
{
int i, j;

XMLparser xmlParser = clientManager.getXMLParser();

	i = xmlParser.getXMLdata().indexOf("/>", xmlParser.getCurrIndex());
	if (  (i==-1)  || (i>=xmlParser.getXMLdata().length())    )
	{
		clientManager.writeErrorToLog("in KeyboardItem.FillData() out of string bounds");
		return;
	}

	// handle the tag parameters
	j = xmlParser.getXMLsubstring(i).indexOf("kbditm");
	xmlParser.add2CurrIndex(j+"kbditm".length());
	initElements(XMLparser.getTokens(xmlParser.getXMLsubstring(i), "\""));
	xmlParser.setCurrIndex(i+"/>".length());
}

protected int getAction()
{
	return actionId;
}
} //class KeyboardItem
