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
private char        modifier = MODIFIER_NONE;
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
int        fKeyNum;

	text = new StringBuffer();
	switch (modifier)
	{
		case MODIFIER_SHIFT : text.append("Shift+"); // shift
				   break;
		case MODIFIER_CTRL : text.append("Ctrl+"); //ctrl
				   break;
		case MODIFIER_ALT : text.append("Alt+"); //alt
				   break;
	}
	switch (keyCode)
	{
		case KEY_BACK  : 	text.append("Back");
				   	break;

		case KEY_DELETE : 	text.append("Del");
				   	break;

		case KEY_INSERT : 	text.append("Ins");
				   	break;

		case KEY_ESC : 	text.append("Esc");
				   	break;

		case KEY_RETURN : 	text.append("Ent");
				   	break;

		case KEY_TAB  : 	text.append("Tab");
				   	break;

		case KEY_DOWN : 	text.append("Down");
				  	break;

		case KEY_UP : 	text.append("Up");
				   	break;

		case KEY_LEFT : 	text.append("Left");
				   	break;

		case KEY_RIGHT : 	text.append("Rght");
				   	break;

		case KEY_PG_UP : 	text.append("PgUp");
				   	break;

		case KEY_PG_DOWN : 	text.append("PgDn");
				   	break;

		case KEY_HOME : 	text.append("Home");
				   	break;

		case KEY_END : 	text.append("End");
				   	break;

		case KEY_SPACE : 	text.append("Space");
				   	break;

		default      : 	if ((keyCode >= KEY_F1) && (keyCode <= KEY_F12)) // F1..F12
						{
							fKeyNum = keyCode - KEY_F1 + 1;
							text.append("F"+fKeyNum);
							break;
						}
	                   	if ((keyCode >= KEY_0) && (keyCode <= KEY_9)) // 0..9
						{
							text.append(keyCode - KEY_0+""); //append works with char
							break;
						}
						if ((keyCode >= KEY_A) && (keyCode <= KEY_Z)) // A..Z
						{
							text.append((char)(keyCode - KEY_A + 'A'));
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
